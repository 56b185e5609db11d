/*
 * Keeps one linked replacement entity per player in activeEntities and drives it through
 * silhouette appearances, rushes, patrols of the player's home, bed checks, departures and
 * attacks. Callers change behaviour with setState or investigatePlayer, which reset the player's
 * SearchBrain and usually start a path. tick then runs once per server tick: it reconciles freshly
 * loaded entities, ends expired or approached appearances and dispatches on the entity's current
 * state. Per-player maps keyed by the player's UUID hold timing, targeting and door data, and the
 * removal branches clear them together with the link. Block-search helpers turn desired points
 * into free standing spots for paths and teleports.
 */
package com.melrofen.entity;

import com.melrofen.MelroFen;
import com.melrofen.danger.DangerStage;
import com.melrofen.home.BlockPosData;
import com.melrofen.home.HomeData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * All fields are plain HashMaps and sets with no locking, so every method is expected to run on
 * the server thread that also calls tick.
 */
public final class ReplacementManager {
    /**
     * Player UUID to the UUID of that player's single current replacement; a loaded replacement
     * whose UUID is not the value stored for its owner is discarded by the reconcile pass in tick.
     */
    private final Map<UUID, UUID> activeEntities = new HashMap<>();
    /**
     * Level time at which the player last had the replacement inside the wide view cone of
     * canSeePosition; written by tick and cleared on removal.
     */
    private final Map<UUID, Long> lastSeenTimes = new HashMap<>();
    /**
     * Level time at which tick discards the replacement: 240 to 400 ticks after a silhouette
     * spawns, or 120 ticks after a rush starts; a missing entry reads as Long.MAX_VALUE, which
     * means never.
     */
    private final Map<UUID, Long> temporaryRemovalTimes = new HashMap<>();
    private final Map<UUID, SearchBrain> brains = new HashMap<>();
    /**
     * Per player, each door or gate position the replacement opened mapped to its state before the
     * first opening, so restoreDoors and shutdown can put it back.
     */
    private final Map<UUID, Map<BlockPos, BlockState>> openedDoors = new HashMap<>();
    /**
     * Players whose replacement finished the LEAVING sequence; consumeCompletedDeparture reads and
     * clears the flag, and spawnAt or a new LEAVING state clears it.
     */
    private final Set<UUID> completedDepartures = new HashSet<>();
    /**
     * Entity UUID to the server tick at which tick checks whether that loaded entity is still the
     * one linked to its owner.
     */
    private final Map<UUID, Long> loadedReconcileAt = new HashMap<>();

    /**
     * Players whose current silhouette will rush the nearest player instead of only standing and
     * watching.
     */
    private final Set<UUID> chargingAppearances = new HashSet<>();
    /**
     * Player UUID to the UUID of the player the apparition is rushing; kept only while that target
     * is online and in the entity's level.
     */
    private final Map<UUID, UUID> apparitionTargets = new HashMap<>();
    /**
     * Straight-line distance in blocks between the silhouette and the player at spawn, used to
     * size the radius that makes it vanish.
     */
    private final Map<UUID, Double> appearanceInitialDistances = new HashMap<>();
    /**
     * Level time when the silhouette spawned; tick waits 80 ticks past it before the
     * vanish-on-approach check applies.
     */
    private final Map<UUID, Long> appearanceSpawnTimes = new HashMap<>();
    /**
     * Server tick at which the apparition rush began, used to compute rushAge for
     * tickApparitionRush.
     */
    private final Map<UUID, Long> apparitionRushStartTimes = new HashMap<>();
    /** Spawns the player's replacement near the home's first entrance. */
    public ReplacementEntity spawn(ServerPlayer player, HomeData home, ReplacementState state) {
        ServerLevel level = player.m_284548_();
        // The first listed entrance is used, not the nearest; findSafePosition falls back to free
        // floor near the player and finally to the player's own block if neither area has standing
        // room.
        BlockPos spawn = findSafePosition(level, chooseEntrance(home, player.m_20183_()), player.m_20183_());
        return spawnAt(player, state, spawn);
    }

    private ReplacementEntity spawnAt(ServerPlayer player, ReplacementState state, BlockPos spawn) {
        // Any existing replacement is discarded and its doors and per-player state cleared first,
        // so a player never ends up with two linked entities.
        remove(player);
        completedDepartures.remove(player.m_20148_());
        ServerLevel level = player.m_284548_();
        // The entity type factory may return null, which is turned into an exception rather than a
        // half-registered link.
        ReplacementEntity entity = ModEntities.REPLACEMENT.get().m_20615_(level);
        if (entity == null) throw new IllegalStateException("Could not create replacement entity");
        // Adding 0.5 on x and z puts the entity at the centre of the chosen block; it takes the
        // player's yaw and a level pitch.
        entity.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        entity.setOwnerUuid(player.m_20148_());
        entity.setReplacementState(state);
        // The entity joins the level before its link is recorded below, which is why
        // reconcileLoaded waits a couple of ticks before judging a freshly loaded replacement.
        level.m_7967_(entity);
        activeEntities.put(player.m_20148_(), entity.m_20148_());
        // The new brain's lastPosition starts at the spawn point, so the first stuck check
        // measures movement from there.
        brains.put(player.m_20148_(), new SearchBrain(entity.m_20182_()));
        return entity;
    }

    /**
     * Distant silhouette in the player's line of sight. It
     * disappears after a short, random period or when the player closes the
     * distance.
     */
    public void spawnSilhouette(ServerPlayer player, HomeData home) {
        // With no suitable floor along or near the line of sight, no silhouette appears and no
        // timers are set.
        Optional<BlockPos> target = findSilhouettePosition(player, home);
        if (target.isEmpty()) return;
        ReplacementEntity entity = spawnAt(player, ReplacementState.OBSERVING, target.get());
        // The silhouette turns to face the player's eyes on the tick it appears.
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        entity.setVanishWhenApproached(true);
        // m_20280_ yields a squared distance, so the square root gives blocks for the vanish
        // radius and the charge decision.
        double initialDistance = Math.sqrt(entity.m_20280_(player));
        appearanceInitialDistances.put(player.m_20148_(), initialDistance);
        appearanceSpawnTimes.put(player.m_20148_(), player.m_284548_().m_46467_());
        // Because && binds before ||, the test is: closer than 15 blocks always charges;
        // otherwise, at TESTING or a later danger stage and at least 20 blocks away, nextInt(100)
        // below 35 gives a 35 percent chance. A silhouette 17 blocks away never charges; one 12
        // blocks away always does.
        if (initialDistance < 15.0
                || home.dangerStage.ordinal() >= DangerStage.TESTING.ordinal()
                        && initialDistance >= 20.0
                        && ThreadLocalRandom.current().nextInt(100) < 35) {
            chargingAppearances.add(player.m_20148_());
        }
        // nextInt(240, 401) returns 240 to 400 inclusive, so an uncharged silhouette lasts between
        // twelve and twenty seconds unless it is approached first.
        temporaryRemovalTimes.put(player.m_20148_(), player.m_284548_().m_46467_()
                + ThreadLocalRandom.current().nextInt(240, 401));
    }

    private Optional<BlockPos> findSilhouettePosition(ServerPlayer player, HomeData home) {
        // The first choice is where the player is actually looking, up to 64 blocks; the neighbour
        // on the hit face is the open side of the surface that was struck.
        HitResult hit = player.m_19907_(64.0, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit) {
            BlockPos outsideContact = blockHit.m_82425_().m_121945_(blockHit.m_82434_());
            Optional<BlockPos> lookedAtFloor = standingNearSightTarget(player.m_284548_(), outsideContact);
            // The squared threshold 9.0 rejects spots closer than three blocks to the player,
            // which would appear right in their face.
            if (lookedAtFloor.isPresent()
                    && lookedAtFloor.get().m_123331_(player.m_20183_()) >= 9.0) {
                return lookedAtFloor;
            }
        }

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        // Sample points lie that many blocks along the look vector from the eyes; mid-range and
        // far distances are tried first, and 18 and 12 only as fallbacks, so silhouettes favour
        // appearing far away.
        for (double distance : new double[]{24.0, 30.0, 36.0, 42.0, 48.0, 18.0, 12.0}) {
            Vec3 sample = player.m_146892_().m_82549_(look.m_82490_(distance));
            Optional<BlockPos> target = standingNearSightTarget(player.m_284548_(), BlockPos.m_274446_(sample));
            if (target.isPresent() && target.get().m_123331_(player.m_20183_()) >= 9.0) {
                return target;
            }
        }
        return Optional.empty();
    }

    /**
     * Searches shells of radius 0 to 3 around the desired point. Within each shell, offset 0 comes
     * first, then -1 and +1 up to -4 and +4, then only downward from -5 to -12, so a point in
     * mid-air over open ground can drop onto the floor below. All heights of a shell are tried
     * before widening the radius.
     */
    private static Optional<BlockPos> standingNearSightTarget(Level level, BlockPos desired) {
        for (int radius = 0; radius <= 3; radius++) {
            // Within each ring, small height changes are tried both up and
            // down; larger ones only downward.
            for (int verticalDrop = 0; verticalDrop <= 12; verticalDrop++) {
                int[] verticalOffsets = verticalDrop == 0
                        ? new int[]{0}
                        : verticalDrop <= 4
                                ? new int[]{-verticalDrop, verticalDrop}
                                : new int[]{-verticalDrop};
                for (int y : verticalOffsets) {
                    for (int x = -radius; x <= radius; x++) {
                        for (int z = -radius; z <= radius; z++) {
                            // Only the outer ring of each square is tested: for radius 2, cells
                            // with |x| or |z| equal to 2, which is 16 of the 25, because the inner
                            // cells were covered by smaller radii.
                            if (radius > 0 && Math.abs(x) != radius && Math.abs(z) != radius) continue;
                            BlockPos candidate = desired.m_7918_(x, y, z);
                            if (isStandingSpace(level, candidate)) return Optional.of(candidate);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    public ReplacementEntity spawnDebug(ServerPlayer player, HomeData home) {
        // spawn places the entity by the entrance first; it is then moved three blocks ahead of
        // the player along their look, snapped to standing space.
        ReplacementEntity entity = spawn(player, home, ReplacementState.WAITING_OUTSIDE);
        Vec3 forward = player.m_20182_().m_82549_(player.m_20252_(1.0F).m_82490_(3.0));
        BlockPos safe = findSafePosition(player.m_284548_(), BlockPos.m_274446_(forward), player.m_20183_());
        entity.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        return entity;
    }

    /** Sends the replacement toward the player's bed, or the player, to investigate a sound. */
    public void investigatePlayer(ServerPlayer player, HomeData home) {
        // Reuses the player's current replacement in whatever state it is, or spawns one directly
        // in the investigating state.
        ReplacementEntity entity = get(player).orElseGet(() ->
                spawn(player, home, ReplacementState.INVESTIGATING_SOUND));
        entity.setReplacementState(ReplacementState.INVESTIGATING_SOUND);
        // resetBrain closes any container the old brain left open and drops patrol memory, blocked
        // targets and leave progress.
        SearchBrain brain = resetBrain(player, entity);

        // Sound investigation must move, so make one explicit safe-ground decision.
        prepareForMovement(entity);

        // The destination is free floor near the primary bed when one is recorded, otherwise near
        // the player; with no standing room within three blocks it heads for the player's block
        // itself.
        BlockPos target = standingNear(entity.m_9236_(), home.primaryBedPosition == null
                ? player.m_20183_() : home.primaryBedPosition.toBlockPos()).orElse(player.m_20183_());
        // If no acceptable path exists the entity simply stays; tickInvestigation then sees
        // navigation done and turns to face the player.
        startPath(entity, brain, target, 1.28);
    }

    public void setState(ServerPlayer player, HomeData home, ReplacementState state) {
        // A missing replacement is spawned at the entrance already carrying the requested state.
        ReplacementEntity entity = get(player).orElseGet(() -> spawn(player, home, state));
        entity.setReplacementState(state);
        SearchBrain brain = resetBrain(player, entity);
        switch (state) {
            case ENTERING, SEARCHING -> {
                prepareForMovement(entity);
                // Nearby doors and gates are opened before the first patrol path is computed from
                // the current position.
                openNearbyDoors(player, entity);
                startPatrol(player, entity, home, brain);
            }
            case CHECKING_BED -> {
                prepareForMovement(entity);
                // Pathfind to free floor beside the bed rather than to the bed
                // block itself.
                BlockPos bedStand = standingBesideBed(entity.m_9236_(),
                        home.primaryBedPosition == null ? player.m_20183_() : home.primaryBedPosition.toBlockPos())
                        .orElse(player.m_20183_());
                startPath(entity, brain, bedStand, 0.82);
            }
            case LEAVING -> {
                completedDepartures.remove(player.m_20148_());
                prepareForMovement(entity);
                // leaveStartedTick uses the server tick, matching the tick value that tick passes
                // to tickLeaving for the eight-second timeout.
                brain.leaveStartedTick = player.m_20194_().m_129921_();
                BlockPos entrance = nearestEntrance(home, entity.m_20183_()).toBlockPos();
                // The first leg goes to standing room at the entrance nearest the entity, not to
                // the exterior; tickLeaving continues outward from there.
                BlockPos standExit = standingNear(entity.m_9236_(), entrance).orElse(entity.m_20183_());
                // A real exit may be sealed or unreachable from the monster's
                // current location. If so, tickLeaving() falls back to a remote
                // departure instead of soft-locking the state.
                if (!startPath(entity, brain, standExit, 1.15)) {
                    brain.target = null;
                }
            }
            case AMBUSH_WAIT -> {
                // With m_6842_(true) the entity goes unseen in the opposite sense to
                // prepareForMovement, its path is stopped, and every door it opened is put back
                // before the ambush.
                entity.m_6842_(true);
                entity.m_21573_().m_26573_();
                restoreDoors(player, (ServerLevel) entity.m_9236_());
            }
            case FINAL_RUSH -> {
                entity.m_21573_().m_26573_();
                entity.m_6842_(false);
                entity.m_21557_(false);

                // Only the horizontal part of the look direction is used; when the player looks
                // almost straight up or down its squared length is below 0.001 and +z is used
                // instead.
                Vec3 look = player.m_20252_(1.0F);
                Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                if (horizontal.m_82556_() < 0.001) horizontal = new Vec3(0.0, 0.0, 1.0);
                horizontal = horizontal.m_82541_();

                // Land close behind the player, on free standing room at the same
                // height so it cannot emerge stuck inside walls.
                BlockPos preferred = BlockPos.m_274446_(player.m_20182_().m_82546_(horizontal.m_82490_(5.5)));
                BlockPos behind = standingNearSameLevel(entity.m_9236_(), preferred)
                        .orElse(player.m_20183_());
                entity.m_6021_(behind.m_123341_() + 0.5, behind.m_123342_(), behind.m_123343_() + 0.5);
                entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
                // Resetting lastPosition makes later movement checks measure from the landing spot
                // rather than counting the teleport as motion.
                brain.lastPosition = entity.m_20182_();
            }
            case ATTACKING -> {
                entity.m_21573_().m_26573_();
                entity.m_6842_(false);
                entity.m_21557_(false);

                // Start 2.2 blocks from the player on the monster's side; tickAttack
                // then closes in along this fixed direction.
                Vec3 toMonster = entity.m_20182_().m_82546_(player.m_20182_());
                Vec3 horizontal = new Vec3(toMonster.f_82479_, 0.0, toMonster.f_82481_);
                if (horizontal.m_82556_() < 0.001) {
                    Vec3 look = player.m_20252_(1.0F);
                    horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                }
                brain.attackDirection = horizontal.m_82541_();
                // attackStartedTick is level time, which tickAttack also reads, so the nine-tick
                // approach is timed on one clock.
                brain.attackStartedTick = entity.m_9236_().m_46467_();

                Vec3 start = player.m_20182_().m_82549_(brain.attackDirection.m_82490_(2.2));
                // The entity is placed at the player's height 2.2 blocks out, with no
                // standing-space check, and then faces the player's eyes.
                entity.m_6021_(start.f_82479_, player.m_20186_(), start.f_82481_);
                entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
            }
            // Every other state just stops navigation and keeps the entity where it is.
            default -> entity.m_21573_().m_26573_();
        }
    }

    /** Runs one server tick for every tracked replacement. */
    public void tick(MinecraftServer server) {
        // Runs in two passes: the reconcile queue of freshly loaded entities, then each player
        // link, where removal deadlines, rushes and approach checks come before the per-state
        // behaviour.
        long serverTick = server.m_129921_();

        Iterator<Map.Entry<UUID, Long>> pending = loadedReconcileAt.entrySet().iterator();
        while (pending.hasNext()) {
            var candidate = pending.next();
            // Entries not yet due stay in the queue; due ones are checked and removed below
            // whether or not the entity was found.
            if (serverTick < candidate.getValue()) continue;
            for (ServerLevel level : server.m_129785_()) {
                Entity found = level.m_8791_(candidate.getKey());
                if (!(found instanceof ReplacementEntity loaded)) continue;
                UUID ownerId = loaded.getOwnerUuid().orElse(null);
                // An entity with no owner yields a null authorized id, and equals(null) is false,
                // so ownerless replacements are discarded too.
                UUID authorized = ownerId == null ? null : activeEntities.get(ownerId);
                if (!loaded.m_20148_().equals(authorized)) {
                    loaded.m_146870_();
                }
                // Only the first level that holds the UUID is checked.
                break;
            }
            pending.remove();
        }

        Iterator<Map.Entry<UUID, UUID>> iterator = activeEntities.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> link = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(link.getKey());
            // Offline players keep their link and state untouched until they return or remove is
            // called.
            if (player == null) continue;
            Entity found = player.m_284548_().m_8791_(link.getValue());
            // The player's own level is searched first; only on a miss are all levels scanned, so
            // a replacement in another dimension is still found.
            if (found == null) {
                for (ServerLevel level : server.m_129785_()) {
                    found = level.m_8791_(link.getValue());
                    if (found != null) break;
                }
            }
            // A link whose entity no longer exists or has been removed is dropped with its brain,
            // door record and apparition data.
            if (!(found instanceof ReplacementEntity entity) || entity.m_213877_()) {
                iterator.remove();
                brains.remove(link.getKey());
                openedDoors.remove(link.getKey());
                chargingAppearances.remove(link.getKey());
                apparitionTargets.remove(link.getKey());
                appearanceInitialDistances.remove(link.getKey());
                appearanceSpawnTimes.remove(link.getKey());
                apparitionRushStartTimes.remove(link.getKey());
                continue;
            }

            // Entries without a deadline read as Long.MAX_VALUE and never reach this branch.
            long temporaryAt = temporaryRemovalTimes.getOrDefault(player.m_20148_(), Long.MAX_VALUE);
            if (player.m_284548_().m_46467_() >= temporaryAt) {
                // restoreDoors also deletes the player's openedDoors entry, so only the remaining
                // maps need explicit removal here.
                restoreDoors(player, (ServerLevel) entity.m_9236_());
                entity.m_146870_();
                iterator.remove();
                brains.remove(player.m_20148_());
                temporaryRemovalTimes.remove(player.m_20148_());
                chargingAppearances.remove(player.m_20148_());
                apparitionTargets.remove(player.m_20148_());
                appearanceInitialDistances.remove(player.m_20148_());
                appearanceSpawnTimes.remove(player.m_20148_());
                apparitionRushStartTimes.remove(player.m_20148_());
                continue;
            }

            // Sightline checks use the replacement's eye position against the player's wide view
            // cone.
            boolean visible = isVisible(player, entity);
            if (visible) {
                lastSeenTimes.put(player.m_20148_(), player.m_284548_().m_46467_());
            }

            // Without a home record none of the behaviour below runs, though the removal checks
            // above still have.
            HomeData home = MelroFen.HOMES.getHome(player).orElse(null);
            if (home == null) continue;
            SearchBrain brain = brains.computeIfAbsent(player.m_20148_(),
                    ignored -> new SearchBrain(entity.m_20182_()));
            ReplacementState state = entity.getReplacementState();

            // A charging appearance rushes the nearest non-spectator player within
            // twenty blocks. Once the rush begins it is finite: it ends when the
            // target is reached or when the removal time runs out.
            if (chargingAppearances.contains(player.m_20148_()) && isPreEndingAppearance(state)
                    || state == ReplacementState.APPARITION_RUSH) {
                ServerPlayer target = null;
                UUID storedTarget = apparitionTargets.get(player.m_20148_());
                if (storedTarget != null) {
                    target = server.m_6846_().m_11259_(storedTarget);
                    // A stored target that logged off or is in another level is treated as
                    // missing.
                    if (target != null && target.m_284548_() != entity.m_9236_()) {
                        target = null;
                    }
                }

                // A new target is picked only before the rush starts. If the target is lost
                // mid-rush, target stays null, no rush step runs, and the check below skips the
                // rest of the tick until the removal deadline discards the entity.
                if (target == null && state != ReplacementState.APPARITION_RUSH) {
                    // The nearest non-spectator player within twenty blocks of the entity, which
                    // may be someone other than the owner.
                    target = ((ServerLevel) entity.m_9236_())
                            .m_8795_(nearby -> !nearby.m_5833_() && nearby.m_20280_(entity) <= 400.0).stream()
                            .min(Comparator.comparingDouble(nearby -> nearby.m_20280_(entity)))
                            .orElse(null);
                    if (target != null) {
                        apparitionTargets.put(player.m_20148_(), target.m_20148_());
                        // From this point onward the appearance no longer vanishes
                        // when approached; only reaching the target or the fixed
                        // duration can end the rush.
                        entity.setVanishWhenApproached(false);
                        entity.setReplacementState(ReplacementState.APPARITION_RUSH);
                        // The rush start uses the server tick, while the 120-tick deadline below
                        // is measured in level time.
                        apparitionRushStartTimes.put(player.m_20148_(), serverTick);
                        prepareForMovement(entity);

                        // The rush is removed after six seconds at the latest.
                        temporaryRemovalTimes.put(player.m_20148_(),
                                player.m_284548_().m_46467_() + 120L);
                    }
                }

                // rushAge defaults to zero when no start was recorded.
                if (target != null && tickApparitionRush(
                        entity,
                        target,
                        serverTick,
                        serverTick - apparitionRushStartTimes.getOrDefault(
                                player.m_20148_(), serverTick))) {
                    // On reaching the target the entity is discarded and the player's appearance
                    // state cleared, including lastSeenTimes.
                    entity.m_146870_();
                    iterator.remove();
                    brains.remove(player.m_20148_());
                    temporaryRemovalTimes.remove(player.m_20148_());
                    chargingAppearances.remove(player.m_20148_());
                    apparitionTargets.remove(player.m_20148_());
                    appearanceInitialDistances.remove(player.m_20148_());
                    appearanceSpawnTimes.remove(player.m_20148_());
                    apparitionRushStartTimes.remove(player.m_20148_());
                    lastSeenTimes.remove(player.m_20148_());
                    continue;
                }
                // A rush that has not finished skips the normal state handling for this tick.
                if (entity.getReplacementState() == ReplacementState.APPARITION_RUSH) {
                    continue;
                }
            }

            // Entities without a recorded spawn time get an age of zero; only silhouettes carry
            // the vanish flag, and they do record one.
            long spawnedAt = appearanceSpawnTimes.getOrDefault(
                    player.m_20148_(), entity.m_9236_().m_46467_());
            long age = entity.m_9236_().m_46467_() - spawnedAt;

            // An appearance only ends early if someone actually approaches it in
            // the same dimension.
            if (age >= 80L && entity.shouldVanishWhenApproached()
                    && isPreEndingAppearance(state)) {
                ServerLevel level = (ServerLevel) entity.m_9236_();
                boolean nearbyPlayer = !level.m_8795_(nearby -> {
                    if (nearby.m_5833_()) return false;
                    double initialDistance = appearanceInitialDistances.getOrDefault(
                            player.m_20148_(), 17.0);
                    // Vanish radius is eight blocks less than the spawn distance, but at least
                    // 1.5. Spawned 24 blocks away, anyone within 16 blocks (256 squared) ends it;
                    // spawned 9 away, only someone within 1.5. A missing distance defaults to 17,
                    // giving nine blocks.
                    double safeBufferedDistance = Math.max(1.5, initialDistance - 8.0);
                    return nearby.m_20280_(entity)
                            <= safeBufferedDistance * safeBufferedDistance;
                }).isEmpty();
                if (nearbyPlayer) {
                    restoreDoors(player, (ServerLevel) entity.m_9236_());
                    entity.m_146870_();
                    iterator.remove();
                    brains.remove(player.m_20148_());
                    openedDoors.remove(player.m_20148_());
                    temporaryRemovalTimes.remove(player.m_20148_());
                    lastSeenTimes.remove(player.m_20148_());
                    chargingAppearances.remove(player.m_20148_());
                    apparitionTargets.remove(player.m_20148_());
                    appearanceInitialDistances.remove(player.m_20148_());
                    appearanceSpawnTimes.remove(player.m_20148_());
                    apparitionRushStartTimes.remove(player.m_20148_());
                    continue;
                }
            }

            // A container opened during patrol is closed here once its 20-tick window has passed,
            // whatever the state.
            closeInteractionIfDue((ServerLevel) entity.m_9236_(), brain, serverTick);

            // While moving through the home the replacement opens nearby doors
            // and gates. Checking every other tick avoids rescanning constantly.
            if (serverTick % 2L == 0L && (state == ReplacementState.ENTERING
                    || state == ReplacementState.SEARCHING
                    || state == ReplacementState.CHECKING_BED
                    || state == ReplacementState.INVESTIGATING_SOUND
                    || state == ReplacementState.LEAVING)) {
                openNearbyDoors(player, entity);
            }

            // The stuck check runs every tenth tick, which is why checkStuck adds 10 per sample;
            // leaving and the final rush handle their own lack of progress.
            if (serverTick % 10L == 0L
                    && state != ReplacementState.LEAVING
                    && state != ReplacementState.FINAL_RUSH) {
                checkStuck(player, entity, home, brain, visible, serverTick);
            }

            switch (state) {
                case ENTERING, SEARCHING -> {
                    entity.m_6842_(false);
                    // If the monster has ended up outside the home, bring it back
                    // to the nearest sampled interior point.
                    boolean outsideHouse = home.boundingBox != null
                            && !home.boundingBox.toBlockBox().m_71051_(entity.m_20183_());
                    if (outsideHouse) {
                        returnMonsterInside(player, entity, home, brain, visible, serverTick);
                    } else {
                        tickSearching(player, entity, home, brain, serverTick);
                    }
                }
                case CHECKING_BED -> tickBedCheck(player, entity, home, brain, serverTick);
                case LEAVING -> tickLeaving(player, entity, home, brain, visible, serverTick);
                case FINAL_RUSH -> tickFinalRush(player, entity, visible, serverTick);
                case ATTACKING -> tickAttack(player, entity, brain);
                case INVESTIGATING_SOUND -> tickInvestigation(player, entity, brain, serverTick);
                default -> {
                }
            }

            // Footsteps while the entity is moving.
            if (!entity.m_21573_().m_26571_() && serverTick % 9L == 0L) {
                player.m_284548_().m_5594_(null, entity.m_20183_(),
                        SoundEvents.f_12638_, SoundSource.HOSTILE, 0.82F, 0.58F);
            }
        }
    }

    /**
     * Waits until the current path is done. If it had a target, that counts as arrival: the entity
     * looks at the point, interacts and pauses 20 ticks. With no target it picks a new patrol once
     * nextDecisionTick passes.
     */
    private void tickSearching(ServerPlayer player, ReplacementEntity entity,
            HomeData home, SearchBrain brain, long tick) {
        if (!entity.m_21573_().m_26571_()) return;

        if (brain.target != null) {
            // For a living block the path led to floor beside it, so interactionTarget holds the
            // block itself and the gaze and interaction use it.
            BlockPos interacted = brain.interactionTarget == null
                    ? brain.target : brain.interactionTarget;
            brain.target = null;
            brain.interactionTarget = null;
            brain.nextDecisionTick = tick + 20L;
            entity.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    Vec3.m_82512_(interacted).m_82520_(0.0, -0.35, 0.0));
            interactWithLivingBlock((ServerLevel) entity.m_9236_(), entity, brain, interacted, tick);
            return;
        }

        if (tick >= brain.nextDecisionTick) {
            startPatrol(player, entity, home, brain);
        }
    }

    /**
     * Follows the player outdoors at speed 1.12, stopping within 4.5 blocks (20.25 squared) to
     * stare; while a path is in progress it repaths only every tenth tick.
     */
    private void tickOutdoorFollow(ServerPlayer player, ReplacementEntity entity, SearchBrain brain,
            boolean visible, long tick) {
        double distance = entity.m_20280_(player);
        if (distance <= 20.25) {
            entity.m_21573_().m_26573_();
            brain.target = null;
            entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
            return;
        }

        if (tick % 10L != 0L && !entity.m_21573_().m_26571_()) return;
        boolean started = entity.m_21573_().m_5624_(player, 1.12);
        if (started) {
            brain.target = player.m_20183_();
            brain.lastPosition = entity.m_20182_();
            return;
        }

        brain.pathFailures++;
        // After two or more failed paths, and only while unseen, it jumps to floor about ten
        // blocks behind the player, provided the player cannot see that spot either.
        if (brain.pathFailures >= 2 && !visible) {
            Vec3 behind = player.m_20182_().m_82546_(player.m_20252_(1.0F).m_82490_(10.0));
            Optional<BlockPos> safe = standingNear(entity.m_9236_(), BlockPos.m_274446_(behind));
            if (safe.isPresent() && !canSeePosition(player, Vec3.m_82512_(safe.get()))) {
                BlockPos pos = safe.get();
                entity.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                brain.lastPosition = entity.m_20182_();
                brain.pathFailures = 0;
            }
        }
    }

    /**
     * When idle this runs each tick, when moving only every tenth; each run cancels the current
     * path and picks again the nearest interior sample with standing room at its own height.
     */
    private void returnMonsterInside(ServerPlayer player, ReplacementEntity entity, HomeData home,
            SearchBrain brain, boolean visible, long tick) {
        if (!entity.m_21573_().m_26571_() && tick % 10L != 0L) return;
        entity.m_21573_().m_26573_();
        brain.target = null;
        brain.interactionTarget = null;

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        if (home.sampledInteriorPositions != null) {
            for (BlockPosData sampled : home.sampledInteriorPositions) {
                Optional<BlockPos> standing = standingNearSameLevel(
                        entity.m_9236_(), sampled.toBlockPos());
                // Samples with no free floor within two blocks at the same height, or outside the
                // interior test, are skipped.
                if (standing.isEmpty() || !isInteriorPatrolPosition(home, standing.get())) continue;
                double distance = standing.get().m_123331_(entity.m_20183_());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = standing.get();
                }
            }
        }
        // With no usable sample the entity stays put and the search repeats on a later tick.
        if (nearest == null) return;

        // Walk back while watched or when close; otherwise return quietly to
        // the nearest interior sample.
        if (visible || nearestDistance <= 64.0) {
            startPath(entity, brain, nearest, 1.18);
        } else {
            entity.m_6021_(nearest.m_123341_() + 0.5, nearest.m_123342_(), nearest.m_123343_() + 0.5);
            brain.lastPosition = entity.m_20182_();
            brain.nextDecisionTick = tick + 20L;
        }
    }

    private void tickBedCheck(ServerPlayer player, ReplacementEntity entity, HomeData home,
            SearchBrain brain, long tick) {
        if (!entity.m_21573_().m_26571_()) return;
        // Integer division makes the phase step every 24 ticks through -1, 0 and 1; at tick 50,
        // 50/24 is 2 and 2 % 3 is 2, giving phase 1 and a gaze offset of +0.45 on x and -0.30 on
        // z, so the head sweeps across the bed.
        int phase = (int) ((tick / 24L) % 3L) - 1;
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, home.primaryBedPosition == null
                ? player.m_146892_()
                : Vec3.m_82512_(home.primaryBedPosition.toBlockPos()).m_82520_(phase * 0.45, -0.55, -phase * 0.30));
        if (brain.target != null) {
            // Arrival clears the target once; later ticks only keep the gaze sweeping.
            brain.target = null;
            brain.nextDecisionTick = tick + 80L;
        }
    }

    private void tickFinalRush(ServerPlayer player, ReplacementEntity entity, boolean visible, long tick) {
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());

        // Only creep closer while unseen, every other tick.
        if (visible || tick % 2L != 0L) return;

        // Step up behind the player, stopping just short of them.
        Vec3 look = player.m_20252_(1.0F);
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.001) horizontal = new Vec3(0.0, 0.0, 1.0);
        horizontal = horizontal.m_82541_();

        double distance = Math.sqrt(Math.max(0.0,
                entity.m_20182_().m_82557_(player.m_20182_())));
        double targetDistance = Math.max(0.85, distance - 0.72);
        BlockPos desired = BlockPos.m_274446_(player.m_20182_().m_82546_(horizontal.m_82490_(targetDistance)));
        Optional<BlockPos> standing = standingNearSameLevel(entity.m_9236_(), desired);
        // With no free floor within two blocks at that height the entity does not move this tick.
        if (standing.isEmpty()) return;

        BlockPos pos = standing.get();
        entity.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    /** Returns true once the rush has reached its target. */
    private boolean tickApparitionRush(ReplacementEntity entity, ServerPlayer target, long serverTick,
            long rushAge) {
        // After the first second, being within ten blocks of the target ends the rush.
        if (rushAge >= 20L && entity.m_20280_(target) <= 100.0) {
            // Even a rush that starts next to the target lasts at least 20 ticks; after that,
            // coming within ten blocks (100 squared) finishes it and tick discards the entity.
            return true;
        }

        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        // Every fourth tick it repaths at speed 2.35; if no path is found, horizontal velocity of
        // 0.72 is set straight toward the target, keeping the current vertical velocity, and a
        // step sound plays either way.
        if (serverTick % 4L == 0L) {
            boolean pathed = entity.m_21573_().m_5624_(target, 2.35);
            if (!pathed) {
                // Without a path, push straight toward the target instead.
                Vec3 toward = target.m_20182_().m_82546_(entity.m_20182_());
                Vec3 horizontal = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
                if (horizontal.m_82556_() > 0.001) {
                    horizontal = horizontal.m_82541_().m_82490_(0.72);
                    entity.m_20334_(horizontal.f_82479_, entity.m_20184_().f_82480_, horizontal.f_82481_);
                }
            }
            entity.m_9236_().m_5594_(null, entity.m_20183_(),
                    SoundEvents.f_12638_, SoundSource.HOSTILE, 0.95F, 0.62F);
        }
        return false;
    }

    private void tickAttack(ServerPlayer player, ReplacementEntity entity, SearchBrain brain) {
        // age is clamped at zero and progress caps at 1.0 after nine ticks, so the entity then
        // stays 0.8 blocks away.
        long age = Math.max(0L, entity.m_9236_().m_46467_() - brain.attackStartedTick);
        double progress = Math.min(1.0, age / 9.0);

        // Ease the distance from 2.2 down to 0.8 blocks over nine ticks.
        double eased = progress * progress * (3.0 - 2.0 * progress);
        // Smoothstep easing: at age 3, progress is 1/3, eased is 1/9 times 7/3, about 0.259, so
        // the distance is 2.2 minus 1.4 times 0.259, about 1.84 blocks. The position is rebuilt
        // from the player's current spot each tick, so it follows them.
        double distance = 2.2 + ((0.8 - 2.2) * eased);
        Vec3 position = player.m_20182_().m_82549_(brain.attackDirection.m_82490_(distance));
        entity.m_6021_(position.f_82479_, player.m_20186_(), position.f_82481_);
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
    }

    private void tickInvestigation(ServerPlayer player, ReplacementEntity entity,
            SearchBrain brain, long tick) {
        if (!entity.m_21573_().m_26571_()) return;
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        // No new path starts here; the entity stands and watches until its state changes.
        brain.nextDecisionTick = tick + 40L;
    }

    /**
     * Three leave stages: 0 has no exterior route yet, 1 is walking to the exterior target, 2 has
     * arrived outside and waits. It acts only when navigation is idle and recomputes the exterior
     * target each time.
     */
    private void tickLeaving(ServerPlayer player, ReplacementEntity entity, HomeData home,
            SearchBrain brain, boolean visible, long tick) {
        if (!entity.m_21573_().m_26571_()) return;
        Optional<BlockPos> outside = exteriorTarget((ServerLevel) entity.m_9236_(),
                home, entity.m_20183_());

        if (brain.leaveStage == 0) {
            brain.target = null;
            // The first idle tick tries to path straight outside; success moves to stage 1.
            if (outside.isPresent() && startPath(entity, brain, outside.get(), 1.18)) {
                brain.leaveStage = 1;
                return;
            }
        } else if (brain.target != null) {
            // A finished route only counts as an exit once the entity is
            // actually outside the home.
            boolean reachedOutside = home.boundingBox == null
                    || !home.boundingBox.toBlockBox().m_71051_(entity.m_20183_());
            brain.target = null;
            if (reachedOutside) {
                brain.leaveStage = 2;
                brain.outsideReachedTick = tick;
                brain.target = null;
                entity.m_21573_().m_26573_();
                return;
            } else if (outside.isPresent()) {
                // If a route stops inside, continue to the outside target
                // rather than treating the threshold as the exit.
                startPath(entity, brain, outside.get(), 1.18);
            }
        }

        if (brain.leaveStage == 2) {
            entity.m_7618_(EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(home.centerPosition == null
                    ? player.m_20183_() : home.centerPosition.toBlockPos()));
            // Wait outside for ten seconds, then restore the doors, mark the
            // departure as complete and vanish.
            if (tick - brain.outsideReachedTick >= 200L) {
                restoreDoors(player, (ServerLevel) entity.m_9236_());
                completedDepartures.add(player.m_20148_());
                entity.m_146870_();
            }
            return;
        }

        // If leaving takes more than eight seconds, finish it with a teleport
        // outside while the player is not looking.
        if (tick - brain.leaveStartedTick >= 160L && !visible && outside.isPresent()) {
            BlockPos pos = outside.get();
            entity.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            brain.leaveStage = 2;
            brain.outsideReachedTick = tick;
            brain.target = null;
            entity.m_21573_().m_26573_();
        } else if (tick % 10L == 0 && brain.leaveStage == 0) {
            BlockPos entrance = standingNear(entity.m_9236_(),
                    nearestEntrance(home, entity.m_20183_()).toBlockPos())
                    .orElse(entity.m_20183_());
            startPath(entity, brain, entrance, 1.12);
        } else if (tick % 10 == 0 && brain.leaveStage == 1 && outside.isPresent()) {
            startPath(entity, brain, outside.get(), 1.18);
        }
    }

    /** Finds exterior floor a few blocks beyond the nearest entrance. */
    private static Optional<BlockPos> exteriorTarget(ServerLevel level, HomeData home, BlockPos current) {
        // Steps outward from the entrance along the dominant axis of the centre-to-entrance
        // vector, ties going to x. With centre (0,64,0) and entrance (6,64,-2), dx is 6 and dz is
        // -2, so it probes 3 to 7 blocks toward +x; an entrance at the centre probes toward +z.
        BlockPos entrance = nearestEntrance(home, current).toBlockPos();
        // Without a recorded centre the entity's own position serves as the centre.
        BlockPos center = home.centerPosition == null ? current : home.centerPosition.toBlockPos();
        int dx = entrance.m_123341_() - center.m_123341_();
        int dz = entrance.m_123343_() - center.m_123343_();
        int stepX = Math.abs(dx) >= Math.abs(dz) ? Integer.signum(dx) : 0;
        int stepZ = Math.abs(dz) > Math.abs(dx) ? Integer.signum(dz) : 0;
        if (stepX == 0 && stepZ == 0) stepZ = 1;

        // Walk outward from the entrance instead of assuming the boundary is
        // exactly one block away.
        for (int distance = 3; distance <= 7; distance++) {
            BlockPos candidate = entrance.m_7918_(stepX * distance, 0, stepZ * distance);
            Optional<BlockPos> standing = standingNearSameLevel(level, candidate);
            if (standing.isPresent()
                    && (home.boundingBox == null || !home.boundingBox.toBlockBox().m_71051_(standing.get()))) {
                return standing;
            }
        }
        // If every probe is inside the box or blocked, standing room five blocks out is returned
        // even when it lies inside the home, or empty if none exists.
        return standingNearSameLevel(level, entrance.m_7918_(stepX * 5, 0, stepZ * 5));
    }

    /** Chooses the next interior destination and starts real navigation to it. */
    private boolean startPatrol(ServerPlayer player, ReplacementEntity entity, HomeData home, SearchBrain brain) {
        // The candidate list is cached in the brain and rebuilt only when empty, which happens
        // after each resetBrain.
        if (brain.patrolCandidates.isEmpty()) {
            brain.patrolCandidates.addAll(patrolCandidates((ServerLevel) entity.m_9236_(), home));
        }
        List<BlockPos> candidates = brain.patrolCandidates;
        // With no candidates the player's position is added to the cached list, so later patrols
        // keep targeting it.
        if (candidates.isEmpty()) candidates.add(player.m_20183_());

        long tick = entity.m_9236_().m_46467_();

        // Group candidates by their exact standing position, preferring an
        // interaction point over plain floor for the same spot.
        Map<Long, PatrolChoice> distinctTargets = new LinkedHashMap<>();
        for (BlockPos candidate : candidates) {
            // Whether a choice is an interaction depends on the original candidate block, while
            // the snapped standing spot is what gets scored.
            boolean interaction = isLivingPoint(entity.m_9236_().m_8055_(candidate));
            Optional<BlockPos> selected = standingNear(entity.m_9236_(), candidate);
            if (selected.isEmpty()) continue;
            BlockPos target = selected.get();

            // Only keep destinations inside the home.
            if (!isInteriorPatrolPosition(home, target)) continue;

            double distance = target.m_123331_(entity.m_20183_());
            // Skip plain floor right underfoot and anything more than 32 blocks away.
            if ((!interaction && distance < 1.0) || distance > 1024.0) continue;
            PatrolChoice choice = new PatrolChoice(candidate, target, interaction, distance);
            // The packed long from m_121878_ is the key, so two candidates snapping to the same
            // floor block share one choice, and an interaction choice replaces plain floor.
            PatrolChoice current = distinctTargets.get(target.m_121878_());
            if (current == null || (choice.interaction() && !current.interaction())) {
                distinctTargets.put(target.m_121878_(), choice);
            }
        }

        // Add random nearby spots as well so homes with few sampled points
        // still get explored.
        for (int attempt = 0; attempt < 36; attempt++) {
            // DefaultRandomPos is called with 12 and 4 up to 36 times; results outside the
            // interior test, on the entity's own block or beyond 32 blocks are dropped.
            Vec3 wander = DefaultRandomPos.m_148403_(entity, 12, 4);
            if (wander == null) continue;
            BlockPos wanderTarget = BlockPos.m_274446_(wander);
            if (!isInteriorPatrolPosition(home, wanderTarget)
                    || wanderTarget.equals(entity.m_20183_())) {
                continue;
            }
            double distance = wanderTarget.m_123331_(entity.m_20183_());
            if (distance < 1.0 || distance > 1024.0) continue;
            // putIfAbsent means a sampled choice at the same spot wins over a random one.
            distinctTargets.putIfAbsent(wanderTarget.m_121878_(),
                    new PatrolChoice(wanderTarget, wanderTarget, false, distance));
        }

        List<PatrolChoice> choices = new ArrayList<>(distinctTargets.values());
        // Prefer targets not visited recently; among equally fresh ones, the
        // farther target comes first.
        choices.sort(Comparator
                .comparingLong((PatrolChoice choice) -> brain.lastVisitedAt.getOrDefault(
                        choice.target().m_121878_(), Long.MIN_VALUE))
                .thenComparing(Comparator.comparingDouble(PatrolChoice::distance).reversed()));

        for (PatrolChoice choice : choices) {
            BlockPos target = choice.target();
            if (brain.blockedTargetsUntil.getOrDefault(target.m_121878_(), Long.MIN_VALUE) > tick) continue;

            // An interaction point within three blocks (9 squared) starts no path; since
            // navigation is idle, tickSearching treats the set target as reached on its next run
            // and interacts straight away.
            if (choice.interaction() && choice.distance() < 9.0) {
                brain.target = target;
                brain.interactionTarget = choice.source();
                brain.pathFailures = 0;
                brain.blockedTargetsUntil.remove(target.m_121878_());
                rememberPatrolTarget(brain, target, tick);
                return true;
            }

            // Vary the walking speed slightly, derived from the target position.
            double speed = 0.92 + (Math.floorMod(target.m_123341_() * 31 + target.m_123343_(), 4) * 0.07);
            if (startPath(entity, brain, target, speed)) {
                brain.interactionTarget = choice.interaction() ? choice.source() : null;
                brain.pathFailures = 0;
                brain.blockedTargetsUntil.remove(target.m_121878_());
                rememberPatrolTarget(brain, target, tick);
                return true;
            }
            // A target with no acceptable path is skipped for the next 100 ticks of level time.
            brain.blockedTargetsUntil.put(target.m_121878_(), tick + 100L);
        }

        if (startCompactRoomStep(entity, home, brain)) {
            brain.pathFailures = 0;
            return true;
        }

        // Total failure retries after eight ticks; two failures in a row while unseen trigger a
        // teleport to a hidden patrol point.
        brain.pathFailures++;
        brain.nextDecisionTick = player.m_20194_().m_129921_() + 8L;
        if (brain.pathFailures >= 2 && !isVisible(player, entity)) {
            relocateOutOfSight(player, entity, home, brain);
        }
        return false;
    }

    /**
     * Fallback when no patrol target works: tries twenty short offsets around the entity, snapped
     * to standing room at that height, and paths to the first interior one it can reach at speed
     * 0.96.
     */
    private boolean startCompactRoomStep(ReplacementEntity entity, HomeData home, SearchBrain brain) {
        // Try short forward, diagonal and vertical steps around the current
        // position and take the first one that can be reached.
        final int[][] steps = {
                {2, 0, 0}, {0, 0, 2}, {-2, 0, 0}, {0, 0, -2},
                {1, 0, 1}, {-1, 0, 1}, {-1, 0, -1}, {1, 0, -1},
                {1, 1, 0}, {0, 1, 1}, {-1, 1, 0}, {0, 1, -1},
                {1, -1, 0}, {0, -1, 1}, {-1, -1, 0}, {0, -1, -1},
                {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 0, -1}
        };
        // patrolIndex advances on every call, so successive fallbacks start from different
        // offsets; floorMod keeps the index valid even if the counter goes negative.
        int first = Math.floorMod(brain.patrolIndex++, steps.length);
        for (int cycle = 0; cycle < steps.length; cycle++) {
            int[] step = steps[(first + cycle) % steps.length];
            BlockPos desired = entity.m_20183_().m_7918_(step[0], step[1], step[2]);
            Optional<BlockPos> target = standingNearSameLevel(entity.m_9236_(), desired);
            if (target.isEmpty()
                    || !isInteriorPatrolPosition(home, target.get())
                    || target.get().equals(entity.m_20183_())) {
                continue;
            }
            if (startPath(entity, brain, target.get(), 0.96)) {
                rememberPatrolTarget(brain, target.get(), entity.m_9236_().m_46467_());
                return true;
            }
        }
        return false;
    }

    /**
     * Records the visit time that the patrol sort uses and keeps the last 16 targets, which
     * relocateOutOfSight avoids.
     */
    private static void rememberPatrolTarget(SearchBrain brain, BlockPos target, long tick) {
        brain.lastVisitedAt.put(target.m_121878_(), tick);
        brain.recentTargets.addLast(target);
        while (brain.recentTargets.size() > 16) {
            brain.recentTargets.removeFirst();
        }
    }

    private void interactWithLivingBlock(ServerLevel level, ReplacementEntity entity,
            SearchBrain brain, BlockPos pos, long tick) {
        BlockState state = level.m_8055_(pos);
        // The block is checked again because it may have changed since the patrol chose it.
        if (!isLivingPoint(state)) return;
        entity.m_21011_(InteractionHand.MAIN_HAND, true);

        // These two block kinds are opened with a block event of value 1, and
        // closeInteractionIfDue sends 0 twenty ticks later to close them.
        if (state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_)) {
            // Opened through a block event; closeInteractionIfDue shuts it again.
            level.m_7696_(pos, state.m_60734_(), 1, 1);
            level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.75F, 0.72F);
            brain.openContainerPos = pos.m_7949_();
            brain.closeInteractionTick = tick + 20L;
        } else if (state.m_60713_(Blocks.f_50618_) && state.m_61138_(BlockStateProperties.f_61446_)) {
            brain.openContainerPos = pos.m_7949_();
            brain.closeInteractionTick = tick + 20L;
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 3);
            level.m_5594_(null, pos, SoundEvents.f_11725_, SoundSource.BLOCKS, 0.75F, 0.78F);
        } else if (state.m_60713_(Blocks.f_50094_) || state.m_60713_(Blocks.f_50620_)
                || state.m_60713_(Blocks.f_50619_)) {
            level.m_5594_(null, pos, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.42F, 0.62F);
        } else {
            level.m_5594_(null, pos, SoundEvents.f_12634_, SoundSource.BLOCKS, 0.42F, 0.58F);
        }
    }

    /**
     * Closing happens only once the deadline passes and reverses only the kinds opened above; the
     * pending position is cleared in every case, even if the block has since changed.
     */
    private void closeInteractionIfDue(ServerLevel level, SearchBrain brain, long tick) {
        if (brain.openContainerPos == null || tick < brain.closeInteractionTick) return;
        BlockPos pos = brain.openContainerPos;
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_)) {
            level.m_7696_(pos, state.m_60734_(), 1, 0);
            level.m_5594_(null, pos, SoundEvents.f_11747_, SoundSource.BLOCKS, 0.65F, 0.7F);
        } else if (state.m_60713_(Blocks.f_50618_) && state.m_61138_(BlockStateProperties.f_61446_)
                && state.m_61143_(BlockStateProperties.f_61446_)) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, false), 3);
            level.m_5594_(null, pos, SoundEvents.f_11724_, SoundSource.BLOCKS, 0.65F, 0.76F);
        }
        brain.openContainerPos = null;
        brain.closeInteractionTick = 0L;
    }

    /** Returns sampled interior targets: living points plus stair/slab landings and floor anchors. */
    private List<BlockPos> patrolCandidates(ServerLevel level, HomeData home) {
        // Gathers interaction points first, then movement landings, then floor anchors; the
        // insertion-ordered sets drop duplicates while keeping the first occurrence.
        LinkedHashSet<BlockPos> interactionPoints = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> movementPoints = new LinkedHashSet<>();
        BoundingBox box = home.boundingBox == null ? null : home.boundingBox.toBlockBox();
        if (box != null) {
            // Shifting by 4 turns block coordinates into chunk coordinates; a box from x -5 to 20
            // covers chunks -1 to 1, and chunks failing the m_143319_ test are skipped.
            int minChunkX = box.m_162395_() >> 4;
            int maxChunkX = box.m_162399_() >> 4;
            int minChunkZ = box.m_162398_() >> 4;
            int maxChunkZ = box.m_162401_() >> 4;
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    if (!level.m_143319_(ChunkPos.m_45589_(chunkX, chunkZ))) continue;
                    for (BlockPos blockEntityPos : level.m_6325_(chunkX, chunkZ).m_62954_().keySet()) {
                        if (box.m_71051_(blockEntityPos) && isLivingPoint(level.m_8055_(blockEntityPos))) {
                            interactionPoints.add(blockEntityPos.m_7949_());
                        }
                    }
                }
            }
        }

        if (home.sampledInteriorPositions != null) {
            for (BlockPosData sampled : home.sampledInteriorPositions) {
                BlockPos origin = sampled.toBlockPos();
                // Each sample's surroundings within two blocks on every axis are scanned for the
                // living point without a block entity and for stairs or single slabs.
                for (BlockPos nearby : BlockPos.m_121925_(origin, 2, 2, 2)) {
                    BlockPos candidate = nearby.m_7949_();
                    BlockState state = level.m_8055_(candidate);
                    // Some living points have no block entity, so the sampled
                    // neighbourhood is checked for them directly.
                    if (state.m_60713_(Blocks.f_50091_)) interactionPoints.add(candidate);
                    if ((state.m_60734_() instanceof StairBlock
                            || (state.m_60734_() instanceof SlabBlock
                            && state.m_61138_(BlockStateProperties.f_61397_)
                            && state.m_61143_(BlockStateProperties.f_61397_) != SlabType.DOUBLE))) {
                        BlockPos above = candidate.m_7494_();
                        // The block above a stair or single slab becomes a landing target only
                        // when inside the box and free to stand in, so upper floors reached by
                        // stairs get visited.
                        if ((box == null || box.m_71051_(above)) && isStandingSpace(level, above)) {
                            movementPoints.add(above);
                        }
                    }
                }
            }
        }

        // Supplement the interaction points with floor anchors spread over the
        // sampled interior so the entity covers the whole home.
        List<BlockPos> samples = new ArrayList<>();
        if (home.sampledInteriorPositions != null) {
            for (BlockPosData sampled : home.sampledInteriorPositions) samples.add(sampled.toBlockPos());
        }
        LinkedHashSet<BlockPos> patrolPoints = new LinkedHashSet<>(interactionPoints);
        patrolPoints.addAll(movementPoints);
        patrolPoints.addAll(verticalLayerAnchors(level, samples));
        patrolPoints.addAll(spatialRoomAnchors(samples,
                home.centerPosition == null ? null : home.centerPosition.toBlockPos()));
        return new ArrayList<>(patrolPoints);
    }

    /**
     * Groups same-height standing spots by floor height in ascending order; each layer gives its
     * first point plus its farthest point when at least two blocks (4 squared) away.
     */
    private static List<BlockPos> verticalLayerAnchors(ServerLevel level, List<BlockPos> sampled) {
        Map<Integer, List<BlockPos>> byLayer = new TreeMap<>();
        for (BlockPos candidate : sampled) {
            Optional<BlockPos> standing = standingNearSameLevel(level, candidate);
            if (standing.isEmpty()) continue;
            BlockPos floor = standing.get();
            byLayer.computeIfAbsent(floor.m_123342_(), ignored -> new ArrayList<>()).add(floor);
        }

        List<BlockPos> anchors = new ArrayList<>();
        for (List<BlockPos> layer : byLayer.values()) {
            if (layer.isEmpty()) continue;
            BlockPos first = layer.get(0);
            anchors.add(first);

            // The farthest floor point on the layer serves as a second anchor.
            BlockPos extreme = layer.stream()
                    .max(Comparator.comparingDouble(pos -> pos.m_123331_(first)))
                    .orElse(first);
            if (!extreme.equals(first) && extreme.m_123331_(first) >= 4.0) anchors.add(extreme);
        }
        return anchors;
    }

    /** True when the position is inside the home's bounds and near a sampled interior point. */
    private static boolean isInteriorPatrolPosition(HomeData home, BlockPos target) {
        // Without a box only the sample check applies, and with no samples any position that
        // passes the box check is accepted.
        if (home.boundingBox != null && !home.boundingBox.toBlockBox().m_71051_(target)) return false;
        if (home.sampledInteriorPositions == null || home.sampledInteriorPositions.isEmpty()) return true;

        // Preserve corridors and small thresholds, but reject an opening in the
        // exterior wall. A ten-block allowance covers stair offsets and the gap
        // between adjacent room-grid samples.
        for (BlockPosData sampled : home.sampledInteriorPositions) {
            // 100.0 squared is ten blocks.
            if (sampled.toBlockPos().m_123331_(target) <= 100.0) return true;
        }
        return false;
    }

    /**
     * Picks spread-out anchors: the first is the sample nearest the centre, or the first sample.
     * Then farthest-point sampling adds up to 48 anchors while the best lies at least six blocks
     * from every anchor; a second pass fills up to 12 with a two-block separation. Samples every
     * two blocks from x 0 to 20 give 0, 20 and 10, after which the best sits four blocks away and
     * the first pass ends.
     */
    private static List<BlockPos> spatialRoomAnchors(List<BlockPos> sampled, BlockPos preferredCenter) {
        if (sampled.isEmpty()) return List.of();
        List<BlockPos> remaining = new ArrayList<>(sampled);
        List<BlockPos> anchors = new ArrayList<>();
        BlockPos first = preferredCenter == null
                ? remaining.get(0)
                : remaining.stream()
                        .min(Comparator.comparingDouble(pos -> pos.m_123331_(preferredCenter)))
                        .orElse(remaining.get(0));
        anchors.add(first);
        remaining.remove(first);

        // Farthest-point sampling with a separation threshold, so large rooms
        // receive several anchors spread across them.
        while (!remaining.isEmpty() && anchors.size() < 48) {
            BlockPos bestCandidate = null;
            double bestDistance = -1.0;
            for (BlockPos candidate : remaining) {
                double nearest = anchors.stream()
                        .mapToDouble(existing -> existing.m_123331_(candidate))
                        .min()
                        .orElse(Double.MAX_VALUE);
                // The strict comparison keeps the earliest candidate among equally distant ones,
                // so list order breaks ties.
                if (nearest > bestDistance) {
                    bestDistance = nearest;
                    bestCandidate = candidate;
                }
            }
            // Distances are squared, so 36 means six blocks apart.
            if (bestCandidate == null || bestDistance < 36.0) break;
            anchors.add(bestCandidate);
            remaining.remove(bestCandidate);
        }

        // Small rooms can contain fewer than twelve sufficiently distant
        // samples; fill up with a smaller two-block separation.
        while (!remaining.isEmpty() && anchors.size() < 12) {
            BlockPos bestCandidate = null;
            double bestNearest = -1.0;
            for (BlockPos candidate : remaining) {
                double nearest = anchors.stream()
                        .mapToDouble(existing -> existing.m_123331_(candidate))
                        .min()
                        .orElse(Double.MAX_VALUE);
                if (nearest > bestNearest) {
                    bestNearest = nearest;
                    bestCandidate = candidate;
                }
            }
            if (bestCandidate == null || bestNearest < 4.0) break;
            anchors.add(bestCandidate);
            remaining.remove(bestCandidate);
        }
        return anchors;
    }

    private static boolean isLivingPoint(BlockState state) {
        // Any state passing m_155947_ counts, plus six listed blocks, covering the living point
        // that patrolCandidates finds without a block entity.
        return state.m_155947_() || state.m_60713_(Blocks.f_50091_) || state.m_60713_(Blocks.f_50094_)
                || state.m_60713_(Blocks.f_50620_) || state.m_60713_(Blocks.f_50619_) || state.m_60713_(Blocks.f_50618_)
                || state.m_60713_(Blocks.f_50087_);
    }

    private void checkStuck(ServerPlayer player, ReplacementEntity entity, HomeData home,
            SearchBrain brain, boolean visible, long tick) {
        // While idle the counter resets and lastPosition follows the entity, so standing still
        // between paths is not counted as stuck.
        if (entity.m_21573_().m_26571_()) {
            brain.stuckTicks = 0;
            brain.lastPosition = entity.m_20182_();
            return;
        }

        double moved = entity.m_20182_().m_82557_(brain.lastPosition);
        brain.lastPosition = entity.m_20182_();
        // Moving less than about 0.11 blocks (0.012 squared) between samples adds ten stuck ticks;
        // any real movement resets the count.
        if (moved < 0.012) brain.stuckTicks += 10; else brain.stuckTicks = 0;

        // Three stuck samples in a row open nearby doors and call m_26569_ on the navigation once,
        // since the equality fires only at exactly 30; six give up on the target and schedule a
        // new decision two ticks later.
        if (brain.stuckTicks == 30) {
            openNearbyDoors(player, entity);
            entity.m_21573_().m_26569_();
        } else if (brain.stuckTicks >= 60) {
            entity.m_21573_().m_26573_();
            brain.target = null;
            brain.pathFailures++;
            brain.nextDecisionTick = tick + 2L;
            brain.stuckTicks = 0;
            if (brain.pathFailures >= 2 && !visible) {
                relocateOutOfSight(player, entity, home, brain);
            }
        }
    }

    /** Teleports only when a valid remote point exists that the player cannot see. */
    private void relocateOutOfSight(ServerPlayer player, ReplacementEntity entity,
            HomeData home, SearchBrain brain) {
        // Scans up to 96 cached candidates round-robin from patrolIndex. A point qualifies if it
        // has standing room, is interior, lies at least eight blocks (64 squared) from the player,
        // cannot be seen by them and is not within 1.5 blocks (2.25 squared) of any of the last 16
        // targets. With no qualifying point the entity stays put.
        if (brain.patrolCandidates.isEmpty()) {
            brain.patrolCandidates.addAll(patrolCandidates((ServerLevel) entity.m_9236_(), home));
        }
        List<BlockPos> candidates = brain.patrolCandidates;
        for (int offset = 0; offset < Math.min(96, candidates.size()); offset++) {
            int index = Math.floorMod(brain.patrolIndex + offset, candidates.size());
            Optional<BlockPos> target = standingNear(entity.m_9236_(), candidates.get(index));
            if (target.isEmpty()) continue;
            if (!isInteriorPatrolPosition(home, target.get())) continue;
            if (target.get().m_123331_(player.m_20183_()) < 64.0) continue;
            if (canSeePosition(player, Vec3.m_82512_(target.get()))) continue;
            // Only warp to a place meaningfully different from recent targets.
            boolean nearbyPlace = brain.recentTargets.stream()
                    .anyMatch(previous -> previous.m_123331_(target.get()) < 2.25);
            if (nearbyPlace) continue;
            entity.m_6021_(target.get().m_123341_() + 0.5, target.get().m_123342_(), target.get().m_123343_() + 0.5);
            brain.lastPosition = entity.m_20182_();
            brain.pathFailures = 0;
            // The next relocation scan starts just after the chosen candidate.
            brain.patrolIndex = index + 1;
            rememberPatrolTarget(brain, target.get(), entity.m_9236_().m_46467_());
            return;
        }
    }

    private void openNearbyDoors(ServerPlayer player, ReplacementEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        Map<BlockPos, BlockState> opened = openedDoors.computeIfAbsent(
                player.m_20148_(), ignored -> new LinkedHashMap<>());
        BlockPos origin = entity.m_20183_();
        // Scans two blocks horizontally and one vertically around the entity; only closed doors or
        // gates carrying the f_61446_ property are opened.
        for (BlockPos nearby : BlockPos.m_121925_(origin, 2, 1, 2)) {
            BlockPos pos = nearby.m_7949_();
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof FenceGateBlock)
                    || !state.m_61138_(BlockStateProperties.f_61446_)) continue;
            if (state.m_61143_(BlockStateProperties.f_61446_)) continue;

            // Keep the first original state per door for the whole manifestation.
            opened.putIfAbsent(pos, state);
            if (state.m_60734_() instanceof DoorBlock door) {
                // Doors open through the door block's own method with the entity as source; gates
                // have their property set directly and a sound played.
                door.m_153165_(entity, level, state, pos, true);
            } else {
                level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_11873_, SoundSource.HOSTILE, 0.75F, 0.62F);
            }
        }
    }

    private void restoreDoors(ServerPlayer player, ServerLevel level) {
        // The record is removed up front, so a second call does nothing.
        Map<BlockPos, BlockState> opened = openedDoors.remove(player.m_20148_());
        if (opened == null) return;
        opened.forEach((pos, original) -> {
            BlockState current = level.m_8055_(pos);
            // A door is put back only if it is still the same block and still open; one that was
            // replaced or already closed is left alone.
            if (current.m_60734_() == original.m_60734_()
                    && current.m_61138_(BlockStateProperties.f_61446_)
                    && current.m_61143_(BlockStateProperties.f_61446_)) {
                level.m_7731_(pos, original, 3);
            }
        });
    }

    private static boolean startPath(ReplacementEntity entity, SearchBrain brain, BlockPos target, double speed) {
        // A path is built with reach 0 and must have an end node; the end must equal the target or
        // lie within 1.5 blocks (2.25 squared). An end one block diagonally off (squared 2) is
        // accepted; two blocks straight off (squared 4) is rejected.
        Path path = entity.m_21573_().m_7864_(target, 0);
        if (path == null || path.m_77395_() == null) return false;

        // Only accept paths that reach the target or end within 1.5 blocks of
        // it, so unreachable points are not treated as progress.
        BlockPos reachedNode = path.m_77395_().m_77288_();
        boolean reachesRequestedPoint = path.m_77403_()
                || reachedNode.m_123331_(target) <= 2.25;
        if (!reachesRequestedPoint) return false;

        boolean started = entity.m_21573_().m_26536_(path, speed);
        if (started) {
            // Only a started path records the target and resets the stuck baseline, so callers can
            // treat false as nothing having changed.
            brain.target = target;
            brain.lastPosition = entity.m_20182_();
            brain.stuckTicks = 0;
        }
        return started;
    }

    /** Re-enables AI, visibility and gravity and stops any current path. */
    private static void prepareForMovement(ReplacementEntity entity) {
        // The four calls undo ambush and attack setups so paths started afterwards actually move
        // the entity.
        entity.m_21557_(false);
        entity.m_6842_(false);
        entity.m_20242_(false);
        entity.m_21573_().m_26573_();
    }
    /** Finds only this player's replacement, including when they are across dimensions. */
    public Optional<ReplacementEntity> get(ServerPlayer player) {
        UUID entityId = activeEntities.get(player.m_20148_());
        if (entityId == null) return Optional.empty();

        // Prefer a loaded same-dimension lookup before scanning the whole server.
        Entity found = player.m_284548_().m_8791_(entityId);
        if (found instanceof ReplacementEntity replacement) return Optional.of(replacement);
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            found = level.m_8791_(entityId);
            if (found instanceof ReplacementEntity replacement) return Optional.of(replacement);
        }
        return Optional.empty();
    }

    /** Single-line internal status used by the diagnostic command. */
    public String debugStatus(ServerPlayer player) {
        // Returns NONE without a linked entity; otherwise state, then OUTDOOR_FOLLOW, PAUSED or
        // MOVING, then the target or a dash, then the stuck counter.
        Optional<ReplacementEntity> found = get(player);
        if (found.isEmpty()) return "NONE";
        ReplacementEntity entity = found.get();
        SearchBrain brain = brains.get(player.m_20148_());
        String target = brain == null || brain.target == null
                ? "-" : brain.target.m_123344_();
        int stuck = brain == null ? 0 : brain.stuckTicks;
        return entity.getReplacementState().name() + " / "
                + (brain != null && brain.outdoorFollowing
                ? "OUTDOOR_FOLLOW" : entity.m_21573_().m_26571_() ? "PAUSED" : "MOVING")
                + " / target " + target + " / stuck " + stuck;
    }

    public boolean isGone(ServerPlayer player) {
        // A missing link or an entity that cannot be found in any level counts as gone, as does a
        // removed entity or one passing m_20145_.
        return get(player).map(entity -> entity.m_213877_() || entity.m_20145_()).orElse(true);
    }

    public boolean consumeCompletedDeparture(ServerPlayer player) {
        // Returns whether a departure was flagged and clears it, so each completed departure is
        // reported once.
        return completedDepartures.remove(player.m_20148_());
    }

    /**
     * Stricter than canSeePosition: the replacement's eyes must be within twelve blocks (144
     * squared), within about 23 degrees of the look direction (dot 0.92) and not blocked by a
     * block's collision shape; fluids and entities do not block.
     */
    public boolean isLookedAt(ServerPlayer player) {
        Optional<ReplacementEntity> found = get(player);
        if (found.isEmpty() || found.get().m_20145_() || found.get().m_213877_()) return false;
        ReplacementEntity entity = found.get();

        Vec3 eye = player.m_146892_();
        Vec3 toEntity = entity.m_146892_().m_82546_(eye);
        if (toEntity.m_82556_() > 144.0 || toEntity.m_82556_() < 0.001) return false;

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        double visibility = look.m_82526_(toEntity.m_82541_());
        if (visibility < 0.92) return false;

        HitResult clip = player.m_284548_().m_45547_(new ClipContext(
                eye, entity.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return clip.m_6662_() == HitResult.Type.MISS;
    }

    public void remove(ServerPlayer player) {
        get(player).ifPresent(entity -> {
            restoreDoors(player, (ServerLevel) entity.m_9236_());
            entity.m_146870_();
        });
        activeEntities.remove(player.m_20148_());
        lastSeenTimes.remove(player.m_20148_());
        temporaryRemovalTimes.remove(player.m_20148_());
        brains.remove(player.m_20148_());
        openedDoors.remove(player.m_20148_());
        completedDepartures.remove(player.m_20148_());
        chargingAppearances.remove(player.m_20148_());
        apparitionTargets.remove(player.m_20148_());
        appearanceInitialDistances.remove(player.m_20148_());
        appearanceSpawnTimes.remove(player.m_20148_());
        apparitionRushStartTimes.remove(player.m_20148_());
    }

    public void shutdown(MinecraftServer server) {
        // Iterates over a copy of the links; for each entity found, the recorded door states are
        // written back in that level without checking what the blocks currently are.
        for (Map.Entry<UUID, UUID> entry : new ArrayList<>(activeEntities.entrySet())) {
            for (ServerLevel level : server.m_129785_()) {
                Entity found = level.m_8791_(entry.getValue());
                if (found instanceof ReplacementEntity entity) {
                    Map<BlockPos, BlockState> opened = openedDoors.get(entry.getKey());
                    if (opened != null) {
                        opened.forEach((pos, original) -> level.m_7731_(pos, original, 3));
                    }
                    entity.m_146870_();
                    break;
                }
            }
        }
        activeEntities.clear();
        lastSeenTimes.clear();
        temporaryRemovalTimes.clear();
        brains.clear();
        openedDoors.clear();
        completedDepartures.clear();
        loadedReconcileAt.clear();
        chargingAppearances.clear();
        apparitionTargets.clear();
        appearanceInitialDistances.clear();
        appearanceSpawnTimes.clear();
        apparitionRushStartTimes.clear();
    }

    /**
     * Schedules a check two ticks after a replacement loads. If by then no
     * player's tracked replacement is this entity, tick() discards it as stale.
     */
    public void reconcileLoaded(ReplacementEntity entity) {
        // Entities in a non-server level are ignored; the check is due two server ticks later,
        // after spawnAt has had the chance to record the link it sets up right after adding the
        // entity.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        loadedReconcileAt.put(entity.m_20148_(), level.m_7654_().m_129921_() + 2L);
    }

    /**
     * States of an appearance that has not yet entered the home, during which charging and
     * vanish-on-approach apply.
     */
    private static boolean isPreEndingAppearance(ReplacementState state) {
        return state == ReplacementState.OBSERVING
                || state == ReplacementState.APPROACHING
                || state == ReplacementState.WAITING_OUTSIDE
                || state == ReplacementState.KNOCKING;
    }

    private SearchBrain resetBrain(ServerPlayer player, ReplacementEntity entity) {
        SearchBrain previous = brains.get(player.m_20148_());
        // Close any container the previous brain left open.
        if (previous != null && previous.openContainerPos != null) {
            // Passing Long.MAX_VALUE makes the due check pass, so the container is closed
            // immediately.
            closeInteractionIfDue((ServerLevel) entity.m_9236_(), previous, Long.MAX_VALUE);
        }
        // The fresh brain starts with no target, leave stage 0, no blocked targets and an empty
        // candidate cache.
        SearchBrain brain = new SearchBrain(entity.m_20182_());
        brains.put(player.m_20148_(), brain);
        return brain;
    }

    private boolean isVisible(ServerPlayer player, ReplacementEntity entity) {
        return canSeePosition(player, entity.m_146892_());
    }

    private boolean canSeePosition(ServerPlayer player, Vec3 target) {
        Vec3 eye = player.m_146892_();
        Vec3 toTarget = target.m_82546_(eye);
        // A target at the player's eyes counts as seen, since no direction can be computed.
        if (toTarget.m_82556_() < 0.001) return true;
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        // A wide cone, so positions near the edge of view still count as seen.
        if (look.m_82526_(toTarget.m_82541_()) < 0.24) return false;
        HitResult clip = player.m_284548_().m_45547_(new ClipContext(
                eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return clip.m_6662_() == HitResult.Type.MISS;
    }

    private static Optional<BlockPos> standingNear(Level level, BlockPos desired) {
        // Tries shells of radius 0 to 3, and within each the heights 0, +1, -1, +2, -2; that is up
        // to 49 cells times 5 heights, 245 checks, and the first free spot wins.
        final int[] verticalPriority = {0, 1, -1, 2, -2};
        // Search ring by ring, trying nearby heights within each ring before
        // widening the radius.
        for (int radius = 0; radius <= 3; radius++) {
            for (int y : verticalPriority) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                        BlockPos candidate = desired.m_7918_(dx, y, dz);
                        if (isStandingSpace(level, candidate)) return Optional.of(candidate);
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> standingNearSameLevel(Level level, BlockPos desired) {
        // Stays at the desired height and searches at most two blocks out, 25 cells in all, so
        // results never change floors.
        for (int radius = 0; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos candidate = desired.m_7918_(dx, 0, dz);
                    if (isStandingSpace(level, candidate)) return Optional.of(candidate);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Checks the four horizontal neighbours of both bed halves, skipping the halves themselves;
     * for a non-bed block both entries are the same position, so its neighbours are checked twice.
     */
    private static Optional<BlockPos> standingBesideBed(Level level, BlockPos bedPos) {
        BlockState state = level.m_8055_(bedPos);
        BlockPos otherHalf = bedPos;
        if (state.m_60734_() instanceof BedBlock) {
            // The other half is one step against facing from the HEAD part and one step toward
            // facing from the other part. For a non-bed block it stays equal to bedPos.
            Direction facing = state.m_61143_(BedBlock.f_54117_);
            otherHalf = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                    ? bedPos.m_121945_(facing.m_122424_())
                    : bedPos.m_121945_(facing);
        }
        for (BlockPos part : new BlockPos[]{bedPos, otherHalf}) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos candidate = part.m_121945_(direction);
                if (candidate.equals(bedPos) || candidate.equals(otherHalf)) continue;
                if (isStandingSpace(level, candidate)) return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    private static BlockPos findSafePosition(ServerLevel level, BlockPos desired, BlockPos fallback) {
        // Tries near the desired point, then near the fallback, and finally returns the fallback
        // even if it is not standing space.
        return standingNear(level, desired).orElseGet(() -> standingNear(level, fallback).orElse(fallback));
    }

    private static boolean isStandingSpace(Level level, BlockPos pos) {
        // Standing space needs the position and the block above to have empty collision shapes and
        // the block below a non-empty one, i.e. solid footing with two blocks of headroom.
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    private static BlockPos chooseEntrance(HomeData home, BlockPos fallback) {
        if (home.entrancePositions == null || home.entrancePositions.isEmpty()) {
            // Without entrances the spawn aim is eight blocks toward +x from the player.
            return fallback.m_7918_(8, 0, 0);
        }
        return home.entrancePositions.get(0).toBlockPos();
    }

    private static BlockPosData nearestEntrance(HomeData home, BlockPos from) {
        // Returns the home's centre, which may be null, when no entrances are recorded.
        if (home.entrancePositions == null || home.entrancePositions.isEmpty()) return home.centerPosition;
        return home.entrancePositions.stream()
                .min(Comparator.comparingDouble(pos -> pos.toBlockPos().m_123331_(from)))
                .orElse(home.centerPosition);
    }

    /** A sampled patrol destination and the point it was derived from. */
    private record PatrolChoice(BlockPos source, BlockPos target, boolean interaction,
                                double distance) {
    }

    /**
     * Per-player movement and patrol memory, replaced by resetBrain on each state change and read
     * and written by the tick helpers.
     */
    private static final class SearchBrain {
        /**
         * Current destination; set by a started path or an adjacent interaction choice, and once
         * navigation is idle a non-null value means arrival.
         */
        private BlockPos target;
        /**
         * The living block to interact with on arrival, while target holds the floor beside it.
         */
        private BlockPos interactionTarget;
        /**
         * Position at the last stuck sample or teleport, the baseline for movement checks.
         */
        private Vec3 lastPosition;
        /**
         * Container or openable block awaiting closing, with the tick below at which
         * closeInteractionIfDue shuts it.
         */
        private BlockPos openContainerPos;
        private long closeInteractionTick;
        /**
         * Earliest tick at which tickSearching may pick a new patrol.
         */
        private long nextDecisionTick;
        /**
         * Counted in steps of ten because checkStuck samples every tenth tick.
         */
        private int stuckTicks;
        /**
         * Consecutive failures; two or more while unseen allow an out-of-sight teleport.
         */
        private int pathFailures;
        /**
         * Rotating start index shared by the compact-step fallback and the relocation scan.
         */
        private int patrolIndex;
        /**
         * Reported by debugStatus as OUTDOOR_FOLLOW when set.
         */
        private boolean outdoorFollowing;
        /**
         * 0 before an exterior route, 1 walking outside, 2 outside and waiting to vanish.
         */
        private int leaveStage;
        private long leaveStartedTick;
        private long outsideReachedTick;
        private long attackStartedTick;
        /**
         * Defaults to +z so tickAttack has a direction even before an attack is set up.
         */
        private Vec3 attackDirection = new Vec3(0.0, 0.0, 1.0);
        /**
         * Packed block position to the level time of the last visit, driving the freshness sort.
         */
        private final Map<Long, Long> lastVisitedAt = new HashMap<>();
        /**
         * Packed block position to the level time until which a failed target is skipped.
         */
        private final Map<Long, Long> blockedTargetsUntil = new HashMap<>();
        /**
         * The last 16 targets in order, oldest first.
         */
        private final ArrayDeque<BlockPos> recentTargets = new ArrayDeque<>();
        /**
         * Cached result of patrolCandidates, filled lazily and shared by patrols and relocations.
         */
        private final List<BlockPos> patrolCandidates = new ArrayList<>();

        private SearchBrain(Vec3 lastPosition) {
            this.lastPosition = lastPosition;
        }
    }
}
