/*
 * Turns player sleeps into detected homes and keeps those homes current. Each tick, watchSleep
 * follows sleeping players and, after a qualifying sleep, queues a HomeScanTask whose result
 * reaches handleScan. handleScan then refreshes the owner's home, starts or refreshes a
 * HomeCandidate, or registers a home at once for forced requests. updateCandidateRegistrations
 * promotes candidates whose bed stayed for the configured delay, and updateMissingBeds tracks
 * homes whose primary bed is gone. Homes and candidates live in WorldData keyed by player UUID,
 * while scans, sleep watches and debug waiters exist only in memory on this instance.
 */
package com.melrofen.home;

import com.melrofen.config.ModConfig;
import com.melrofen.persistence.WorldData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class HomeManager {
    /**
     * Queued scans; tick runs each one and drops it once its tick method returns true.
     */
    private final ModConfig config; private final List<HomeScanTask> scans = new ArrayList<>();
    /**
     * One SleepWatch per player while m_5803_ is true for them, removed the first tick it is
     * false.
     */
    private final Map<UUID, SleepWatch> sleepers = new HashMap<>();
    /**
     * Debug actions waiting for a forced registration, kept in request order per player; cleared
     * by completeDebugWaiters or by an invalid forced scan.
     */
    private final Map<UUID, List<Consumer<HomeData>>> debugHomeWaiters = new HashMap<>();
    /**
     * Players with a forced debug scan already queued, so repeated withDebugHome calls add their
     * action instead of starting another scan.
     */
    private final Set<UUID> debugScansInProgress = new HashSet<>();
    /**
     * Last bed position seen and the highest m_36318_ value over one unbroken stretch of m_5803_
     * being true.
     */
    private static final class SleepWatch { BlockPos bed; int maximumSleepTimer; }
    public HomeManager(ModConfig config) { this.config = config; }

    /**
     * Sleep watching runs before scans advance, so a scan queued by a sleep that just ended gets
     * its first tick in this same call.
     */
    public void tick(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) watchSleep(player);
        scans.removeIf(HomeScanTask::tick);
        // Promotion runs when m_129921_ is a multiple of 20 and missing-bed checks when it is a
        // multiple of 100; on multiples of 100 both run, promotion first.
        if (server.m_129921_() % 20 == 0) updateCandidateRegistrations(server);
        if (server.m_129921_() % 100 == 0) updateMissingBeds(server);
    }

    /**
     * The watch only accumulates while m_5803_ is true and is judged once when it turns false, so
     * one sleep yields at most one scan.
     */
    private void watchSleep(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (player.m_5803_()) {
            SleepWatch watch = sleepers.computeIfAbsent(id, ignored -> new SleepWatch());
            player.m_21257_().ifPresent(pos -> watch.bed = pos.m_7949_());
            // Keeping the maximum means a later, lower reading cannot undo a sleep that already
            // reached the threshold.
            watch.maximumSleepTimer = Math.max(watch.maximumSleepTimer, player.m_36318_());
            return;
        }
        SleepWatch completed = sleepers.remove(id);
        // Scans only if a bed was recorded and the timer peaked at 95 or more: a peak of 80 queues
        // nothing, a peak of 100 queues an unreported scan.
        if (completed != null && completed.bed != null && completed.maximumSleepTimer >= 95) requestScan(player, completed.bed, false);
    }

    /**
     * Public entry without forced registration, so the result goes through the normal home and
     * candidate logic in handleScan.
     */
    public boolean requestScan(ServerPlayer player, BlockPos bed, boolean report) {
        return requestScan(player, bed, report, false);
    }

    /**
     * Always returns true. The callback captures the player's UUID rather than the player, and
     * handleScan looks the player up again, since the scan may finish on a later tick after the
     * player has left.
     */
    private boolean requestScan(ServerPlayer player, BlockPos bed, boolean report, boolean forceRegistration) {
        ServerLevel world = player.m_284548_(); Collection<BlockPos> starts = starts(world, bed, player.m_20183_());
        scans.add(new HomeScanTask(world, bed, starts, config.homeDetection, result -> handleScan(player.m_20148_(), world.m_46472_(), world, result, report, forceRegistration)));
        if (report) player.m_5661_(Component.m_237113_("Home scan queued at " + bed.m_123344_()), false); return true;
    }

    /**
     * Start positions in insertion order with duplicates dropped: m_7494_ of the bed, the player's
     * position, m_7494_ of the bed's other half when the block is a BedBlock, then four more
     * neighbours of the bed.
     */
    private Collection<BlockPos> starts(ServerLevel world, BlockPos bed, BlockPos playerPos) {
        LinkedHashSet<BlockPos> starts = new LinkedHashSet<>(); starts.add(bed.m_7494_()); starts.add(playerPos);
        BlockState state = world.m_8055_(bed);
        if (state.m_60734_() instanceof BedBlock) {
            // When the part property is BedPart.HEAD the other half lies one step against the
            // direction property, otherwise one step along it.
            BlockPos other = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? bed.m_121945_(state.m_61143_(BedBlock.f_54117_).m_122424_()) : bed.m_121945_(state.m_61143_(BedBlock.f_54117_));
            starts.add(other.m_7494_());
        }
        starts.add(bed.m_122012_()); starts.add(bed.m_122019_()); starts.add(bed.m_122029_()); starts.add(bed.m_122024_()); return starts;
    }

    /**
     * Exactly one outcome per result, checked in order: invalid interior, forced registration,
     * refresh of a matching home, new candidate, or refresh of the matching candidate.
     */
    private void handleScan(UUID playerId, ResourceKey<Level> dimension,
                            ServerLevel world, HomeScanResult result, boolean report,
                            boolean forceRegistration) {
        // Null when the player is offline; messages are then skipped but the data changes still
        // apply.
        ServerPlayer player = world.m_7654_().m_6846_().m_11259_(playerId);
        if (report && player != null) player.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "Home scan: nodes=%d boundary=%.3f sky=%.3f entrances=%d valid=%s%s",
                result.interiorNodes(), result.boundaryRatio(), result.skyExposureRatio(), result.entrances().size(), result.validInterior(), result.nodeLimitReached() ? " (node limit)" : "")), false);
        // For forced requests the pending debug actions are discarded unrun, which also lets the
        // player start a new forced scan.
        if (!result.validInterior()) {
            if (forceRegistration) {
                if (player != null) player.m_5661_(Component.m_237113_("§c[IFMH Debug] Space is not a valid interior; queued action cancelled."), false);
                debugHomeWaiters.remove(playerId);
                debugScansInProgress.remove(playerId);
            }
            return;
        }
        // Days are m_46468_ integer-divided by 24000, so 0 to 23999 give day 0 and 24000 gives day
        // 1.
        WorldData data = WorldData.get(world); long day = world.m_46468_() / 24000L; String dimensionId = dimension.m_135782_().toString();
        // Forced registration skips confirmation, overwrites any existing home for the player with
        // a new id, and drops the pending candidate.
        if (forceRegistration) {
            HomeCandidate forced = makeCandidate(playerId, dimensionId, day, world.m_46467_(), result);
            HomeData home = registerHome(data, forced, result, day);
            data.homes.put(playerId, home); data.candidates.remove(playerId); data.m_77762_();
            if (player != null) player.m_5661_(Component.m_237113_("Home force-registered as #" + home.homeId), false);
            completeDebugWaiters(playerId, home);
            return;
        }
        HomeData existingHome = data.homes.get(playerId);
        // A scan of a different space falls through to the candidate logic and leaves the existing
        // home untouched until a candidate is promoted over it.
        if (existingHome != null && sameSpace(existingHome.dimensionId, existingHome.centerPosition, existingHome.sampledInteriorPositions, dimensionId, result)) {
            existingHome.primaryBedPosition = BlockPosData.of(result.bedPosition()); addUnique(existingHome.knownBedPositions, existingHome.primaryBedPosition);
            // Sleeping in the home again clears missing-bed tracking and abandonment and restores
            // REGISTERED status.
            existingHome.lastSleepDay = day; existingHome.bedMissingSince = -1; existingHome.noBedActiveTicks = 0; existingHome.status = HomeStatus.REGISTERED; existingHome.isAbandoned = false; existingHome.isRegistered = true;
            // Suspicion grows by suspicionPerSleep per matching sleep, capped at 100; 95 with a
            // step of 10 becomes 100.
            existingHome.suspicionValue = Math.min(100, existingHome.suspicionValue + config.danger.suspicionPerSleep); data.m_77762_();
            if (report && player != null) player.m_5661_(Component.m_237113_("Existing home updated."), false); return;
        }

        HomeCandidate candidate = data.candidates.get(playerId);
        // Expiry is strict: with candidateExpirationDays 3 and lastSleepDay 10, day 13 keeps the
        // candidate and day 14 replaces it.
        boolean expired = candidate != null && day - candidate.lastSleepDay > config.homeDetection.candidateExpirationDays;
        boolean same = candidate != null && !expired && sameSpace(candidate.dimensionId, candidate.candidateCenter, candidate.sampledInteriorPositions, dimensionId, result);
        // A missing, expired or different-space candidate is replaced outright, restarting its
        // confirmation timer at the current game time.
        if (!same) {
            candidate = makeCandidate(playerId, dimensionId, day, world.m_46467_(), result);
            data.candidates.put(playerId, candidate); data.m_77762_();
            if (report && player != null) player.m_5661_(Component.m_237113_("Home candidate created; keeping this bed for " + config.homeDetection.registrationDelayMinutes + " minute(s) will register it."), false);
            return;
        }
        BlockPosData scannedBed = BlockPosData.of(result.bedPosition());
        // A different bed in the same space restarts the timer; the same bed keeps the original
        // start, so repeated sleeps never delay promotion.
        if (!Objects.equals(candidate.firstBedPosition, scannedBed)) { candidate.firstBedPosition = scannedBed; candidate.confirmationStartGameTime = world.m_46467_(); }
        candidate.lastSleepDay = day;
        candidate.candidateCenter = BlockPosData.of(result.center());
        candidate.candidateBounds = BoundsData.of(result.bounds());
        candidate.detectedEntrancePositions = convert(result.entrances());
        candidate.sampledInteriorPositions = convert(result.interiorSamples());
        data.m_77762_();
    }

    /**
     * Needs a matching dimension and a non-null old centre, rejects when m_123331_ from the old
     * centre to the new bed exceeds 2500, then needs any old sample whose m_121878_ value is in
     * traversedNodes; no samples means false.
     */
    private boolean sameSpace(String oldDimension, BlockPosData oldCenter, List<BlockPosData> oldSamples, String newDimension, HomeScanResult result) {
        if (!Objects.equals(oldDimension, newDimension) || oldCenter == null) return false;
        if (oldCenter.toBlockPos().m_123331_(result.bedPosition()) > 2500.0D) return false;
        for (BlockPosData sample : oldSamples) if (result.traversedNodes().contains(sample.toBlockPos().m_121878_())) return true;
        return false;
    }

    private HomeCandidate makeCandidate(UUID playerId, String dimension, long day, long gameTime, HomeScanResult result) {
        HomeCandidate candidate = new HomeCandidate(); candidate.playerUuid = playerId; candidate.dimensionId = dimension;
        candidate.firstBedPosition = BlockPosData.of(result.bedPosition()); candidate.candidateCenter = BlockPosData.of(result.center());
        candidate.candidateBounds = BoundsData.of(result.bounds()); candidate.detectedEntrancePositions = convert(result.entrances());
        candidate.sampledInteriorPositions = convert(result.interiorSamples()); candidate.firstSleepDay = day;
        candidate.lastSleepDay = day; candidate.confirmationStartGameTime = gameTime; return candidate;
    }

    /**
     * requiredTicks is max(1, registrationDelayMinutes) × 60 × 20: 5 minutes gives 6000, and 0 or
     * a negative value still gives 1200.
     */
    private void updateCandidateRegistrations(MinecraftServer server) {
        WorldData data = WorldData.get(server.m_129783_()); long requiredTicks = Math.max(1, config.homeDetection.registrationDelayMinutes) * 60L * 20L; boolean dirty = false;
        // The explicit iterator allows removing entries during the loop.
        Iterator<Map.Entry<UUID, HomeCandidate>> iterator = data.candidates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HomeCandidate> entry = iterator.next(); HomeCandidate candidate = entry.getValue();
            if (candidate == null || candidate.firstBedPosition == null || candidate.dimensionId == null) { iterator.remove(); dirty = true; continue; }
            // An unknown dimension id falls back to Level.f_46428_; if m_129880_ returns null the
            // candidate is kept for a later pass.
            ServerLevel world = server.m_129880_(findDimension(server, candidate.dimensionId)); if (world == null) continue;
            BlockPos bedPosition = candidate.firstBedPosition.toBlockPos();
            if (!(world.m_8055_(bedPosition).m_60734_() instanceof BedBlock)) { iterator.remove(); dirty = true; continue; }
            // An unset start is stamped now and the entry is skipped, so the full delay is counted
            // from this check.
            if (candidate.confirmationStartGameTime <= 0L) { candidate.confirmationStartGameTime = world.m_46467_(); dirty = true; continue; }
            if (world.m_46467_() - candidate.confirmationStartGameTime < requiredTicks) continue;
            // Promotion replaces any home the player already had.
            HomeData home = promoteCandidate(data, candidate); data.homes.put(entry.getKey(), home); iterator.remove(); dirty = true;
        }
        if (dirty) data.m_77762_();
    }

    /**
     * Called only for forced registration; unlike promoteCandidate it reads positions from the
     * scan result.
     */
    private HomeData registerHome(WorldData data, HomeCandidate candidate, HomeScanResult result, long day) {
        // nextHomeId is shared with promoteCandidate, so ids rise across both paths.
        HomeData home = new HomeData(); home.homeId = data.nextHomeId++; home.ownerUuid = candidate.playerUuid;
        home.dimensionId = candidate.dimensionId; home.centerPosition = BlockPosData.of(result.center());
        home.primaryBedPosition = BlockPosData.of(result.bedPosition()); home.knownBedPositions.add(home.primaryBedPosition);
        home.boundingBox = BoundsData.of(result.bounds()); home.entrancePositions = convert(result.entrances());
        home.sampledInteriorPositions = convert(result.interiorSamples()); home.registrationDay = day; home.lastSleepDay = day; return home;
    }
    private void updateMissingBeds(MinecraftServer server) {
        WorldData data = WorldData.get(server.m_129783_()); boolean dirty = false;
        for (HomeData home : data.homes.values()) {
            // Only homes with an online owner, not abandoned and with a primary bed are checked.
            ServerPlayer player = server.m_6846_().m_11259_(home.ownerUuid); if (player == null || home.isAbandoned || home.primaryBedPosition == null) continue;
            ServerLevel world = server.m_129880_(findDimension(server, home.dimensionId)); if (world == null) continue;
            boolean bedExists = world.m_8055_(home.primaryBedPosition.toBlockPos()).m_60734_() instanceof BedBlock;
            // Data is marked dirty here only when a bed that was missing is found again, which
            // also ends the grace or between-homes status.
            if (bedExists) { if (home.bedMissingSince >= 0) { dirty = true; home.status = HomeStatus.REGISTERED; } home.bedMissingSince = -1; home.noBedActiveTicks = 0; continue; }
            // The missing time is stamped once, on the first check that finds the bed gone.
            if (home.bedMissingSince < 0) { home.bedMissingSince = world.m_46467_(); home.status = HomeStatus.BED_MISSING_GRACE; }
            // Adds 100 because this method runs only on multiples of 100 of m_129921_; time counts
            // only while the owner is inside the bounds widened by 8.
            if (isInside(home.boundingBox, player.m_20183_(), 8)) home.noBedActiveTicks += 100;
            // graceTicks is missingBedGraceMinutes × 1200, so 10 minutes needs 120 checks with the
            // owner nearby; days counts whole days since the last sleep.
            long graceTicks = config.bedHandling.missingBedGraceMinutes * 60L * 20L; long days = world.m_46468_() / 24000L - home.lastSleepDay;
            // Both thresholds must be met; dirty is set for every home reaching this line, whether
            // or not the status changed.
            if (home.noBedActiveTicks >= graceTicks && days >= config.bedHandling.missingBedGraceDays) home.status = HomeStatus.BETWEEN_HOMES; dirty = true;
        }
        if (dirty) data.m_77762_();
    }
    private ResourceKey<Level> findDimension(MinecraftServer server, String id) { return server.m_129784_().stream().filter(key -> key.m_135782_().toString().equals(id)).findFirst().orElse(Level.f_46428_); }
    /**
     * Inclusive on every axis with the box grown by margin: x bounds 0 to 10 with margin 8 accept
     * x from -8 to 18. Null bounds are never inside.
     */
    private static boolean isInside(BoundsData bounds, BlockPos pos, int margin) { if (bounds == null) return false; BoundingBox box = bounds.toBlockBox(); return pos.m_123341_() >= box.m_162395_() - margin && pos.m_123341_() <= box.m_162399_() + margin && pos.m_123342_() >= box.m_162396_() - margin && pos.m_123342_() <= box.m_162400_() + margin && pos.m_123343_() >= box.m_162398_() - margin && pos.m_123343_() <= box.m_162401_() + margin; }
    /**
     * Stream.toList returns an unmodifiable list, so lists assigned from here cannot be added to.
     */
    private static List<BlockPosData> convert(Collection<BlockPos> positions) { return positions.stream().map(BlockPosData::of).toList(); }
    /**
     * Uses record equality, comparing x, y and z.
     */
    private static void addUnique(List<BlockPosData> positions, BlockPosData value) { if (!positions.contains(value)) positions.add(value); }

    // Accessors and administrative helpers.
    public Optional<HomeData> getHome(ServerPlayer player) { return Optional.ofNullable(WorldData.get(player.m_284548_()).homes.get(player.m_20148_())); }
    /**
     * Reported scan through the normal candidate flow, so registration still waits for the
     * confirmation delay.
     */
    public void forceRegister(ServerPlayer player) { BlockPos bed = nearestBed(player); if (bed == null) { player.m_5661_(Component.m_237113_("No bed found within 8 blocks."), false); return; } requestScan(player, bed, true); }
    public void forceRegisterNow(ServerPlayer player) { BlockPos bed = nearestBed(player); if (bed == null) { player.m_5661_(Component.m_237113_("No bed found within 8 blocks."), false); return; } requestScan(player, bed, true, true); }
    /**
     * An existing home runs action at once, a candidate with bounds is promoted first, otherwise a
     * forced scan of the nearest bed is queued and action runs when it registers, or never if the
     * interior is invalid.
     */
    public void withDebugHome(ServerPlayer player, Consumer<HomeData> action) {
        WorldData data = WorldData.get(player.m_284548_());
        HomeData existing = data.homes.get(player.m_20148_());
        if (existing != null) { action.accept(existing); return; }
        HomeCandidate candidate = data.candidates.get(player.m_20148_());
        if (candidate != null && candidate.candidateBounds != null) {
            HomeData promoted = promoteCandidate(data, candidate);
            data.homes.put(player.m_20148_(), promoted);
            data.candidates.remove(player.m_20148_());
            data.m_77762_();
            player.m_5661_(Component.m_237113_("§a[IFMH Debug] Candidate promoted to home #" + promoted.homeId), false);
            action.accept(promoted);
            return;
        }
        BlockPos bed = nearestBed(player);
        if (bed == null) {
            player.m_5661_(Component.m_237113_("§c[IFMH Debug] No bed found within 8 blocks."), false);
            return;
        }
        debugHomeWaiters.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>()).add(action);
        // Set.add returns false while a forced scan is pending, so later requests only join the
        // waiter list.
        if (debugScansInProgress.add(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("§e[IFMH Debug] Registering this space, then running queued action(s)..."), false);
            requestScan(player, bed, true, true);
        } else {
            player.m_5661_(Component.m_237113_("§e[IFMH Debug] Action queued behind the active home scan."), false);
        }
    }

    /**
     * List fields are copied into new ArrayLists, and registrationDay is the candidate's
     * lastSleepDay rather than the current day.
     */
    private HomeData promoteCandidate(WorldData data, HomeCandidate candidate) {
        HomeData home = new HomeData(); home.homeId = data.nextHomeId++; home.ownerUuid = candidate.playerUuid;
        home.dimensionId = candidate.dimensionId; home.centerPosition = candidate.candidateCenter;
        home.primaryBedPosition = candidate.firstBedPosition; home.knownBedPositions.add(candidate.firstBedPosition);
        home.boundingBox = candidate.candidateBounds; home.entrancePositions = new ArrayList<>(candidate.detectedEntrancePositions);
        home.sampledInteriorPositions = new ArrayList<>(candidate.sampledInteriorPositions);
        home.registrationDay = candidate.lastSleepDay; home.lastSleepDay = candidate.lastSleepDay; return home;
    }

    /**
     * Both markers are removed before actions run, and the home is already stored, so an action
     * calling withDebugHome again gets the home directly.
     */
    private void completeDebugWaiters(UUID playerId, HomeData home) {
        List<Consumer<HomeData>> waiters = debugHomeWaiters.remove(playerId);
        debugScansInProgress.remove(playerId);
        if (waiters != null) waiters.forEach(action -> action.accept(home));
    }

    /**
     * Resets noBedActiveTicks, so time near the home is counted again from zero.
     */
    public void beginBedMissing(ServerPlayer player) { getHome(player).ifPresent(home -> { home.status = HomeStatus.BED_MISSING_GRACE; home.bedMissingSince = player.m_284548_().m_46467_(); home.noBedActiveTicks = 0; WorldData.get(player.m_284548_()).m_77762_(); }); }
    /**
     * The record stays stored; updateMissingBeds skips it from then on.
     */
    public void abandon(ServerPlayer player) { getHome(player).ifPresent(home -> { home.status = HomeStatus.ABANDONED; home.isAbandoned = true; home.isRegistered = false; WorldData.get(player.m_284548_()).m_77762_(); }); }
    public void clear(ServerPlayer player) { WorldData data = WorldData.get(player.m_284548_()); data.homes.remove(player.m_20148_()); data.candidates.remove(player.m_20148_()); data.m_77762_(); }
    /**
     * Checks 17 × 9 × 17 = 2601 positions (±8 horizontally, ±4 vertically) and returns the
     * BedBlock with the smallest m_123331_ to the player, or null when none is found.
     */
    public BlockPos nearestBed(ServerPlayer player) {
        BlockPos origin = player.m_20183_(); BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(); BlockPos best = null; double distance = Double.MAX_VALUE;
        for (int x = -8; x <= 8; x++) for (int y = -4; y <= 4; y++) for (int z = -8; z <= 8; z++) {
            mutable.m_122178_(origin.m_123341_()+x, origin.m_123342_()+y, origin.m_123343_()+z);
            // Ties keep the first position found; m_7949_ is stored instead of the cursor, which
            // is reused every iteration.
            if (player.m_9236_().m_8055_(mutable).m_60734_() instanceof BedBlock) { double candidate = mutable.m_123331_(origin); if (candidate < distance) { distance = candidate; best = mutable.m_7949_(); } }
        }
        return best;
    }
}
