/*
 * Drives a timed, per-home state machine that moves a home owner through a scripted night
 * sequence, from a blocked sleep through knocks, a search and a fake exit, to survival, a
 * jumpscare or replacement. mayStart checks the entry conditions and start seeds the state and its
 * timestamp. tick then runs every other server tick over all active homes and advances states by
 * elapsed time or by hiding, voice and monster signals. Each transition goes through enter, which
 * applies that state's side effects and calls sync to tell the client. Per-player scratch maps
 * live only in this manager and are cleared on every ending path.
 */
package com.melrofen.event;

import com.melrofen.MelroFen;
import com.melrofen.config.ModConfig;
import com.melrofen.entity.ReplacementState;
import com.melrofen.forge.ForgeNetwork;
import com.melrofen.forge.PacketBuffers;
import com.melrofen.home.HomeData;
import com.melrofen.network.ModPackets;
import com.melrofen.persistence.WorldData;
import com.melrofen.sound.ModSounds;
import com.melrofen.voice.VoiceActivityTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no per-home state of its own; the state and timer live on HomeData, and the maps below
 * only add per-player extras keyed by UUID.
 */
public final class FinalEventManager {
    /**
     * Timed states and how many units of elapsed time (the m_46467_ difference from
     * home.eventCooldown) each lasts before tick advances it; states missing here get -1 and only
     * move on through explicit checks in tick.
     */
    private static final Map<FinalEventState, Integer> DURATIONS = new EnumMap<>(FinalEventState.class);
    static {
        DURATIONS.put(FinalEventState.SLEEP_BLOCKED, 40);
        DURATIONS.put(FinalEventState.SILENCE, 160);
        DURATIONS.put(FinalEventState.FIRST_KNOCK, 80);
        DURATIONS.put(FinalEventState.SECOND_SIGNAL, 100);
        DURATIONS.put(FinalEventState.HIDE_PROMPT, 200);
        DURATIONS.put(FinalEventState.BREACH, 60);
        DURATIONS.put(FinalEventState.SEARCH, 1_200);
        DURATIONS.put(FinalEventState.BED_CHECK, 200);
        DURATIONS.put(FinalEventState.FAKE_EXIT, 800);
        DURATIONS.put(FinalEventState.JUMPSCARE, 24);
        DURATIONS.put(FinalEventState.REPLACED, 40);
        DURATIONS.put(FinalEventState.CLEANUP, 20);
    }

    private final ModConfig config;
    /**
     * Position captured on entering JUMPSCARE; tick pulls the player back to it on each pass until
     * an ending clears it.
     */
    private final Map<UUID, Vec3> endingLocks = new HashMap<>();
    /**
     * Where the player stood when leaving a hide block, used by WAIT_FOR_PLAYER to detect movement
     * away from it.
     */
    private final Map<UUID, Vec3> exitedHidePositions = new HashMap<>();
    /**
     * Outcome of the FAKE_EXIT coin flip: false means an ambush that tick turns into a genuine
     * leave after 100 units.
     */
    private final Map<UUID, Boolean> genuineExitStarted = new HashMap<>();
    private final Map<UUID, Long> fakeExitStartedAt = new HashMap<>();
    private final Map<UUID, Long> nextCaveAmbienceAt = new HashMap<>();
    /**
     * Time of the first qualifying voice sample heard while hidden; its presence also blocks
     * repeat VOICE_DETECTED triggers.
     */
    private final Map<UUID, Long> voiceExposureAt = new HashMap<>();

    public FinalEventManager(ModConfig config) { this.config = config; }

    public boolean mayStart(ServerPlayer player, HomeData home) {
        long time = player.m_9236_().m_46468_() % 24_000L;
        // Suspicion must reach the configured threshold, and a home whose event is already running
        // cannot start a second one.
        if (home == null || home.isAbandoned || home.isFinalEventActive || home.suspicionValue < config.danger.finalEventThreshold) return false;
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(home.dimensionId) || home.boundingBox == null || !home.boundingBox.toBlockBox().m_71051_(player.m_20183_())) return false;
        WorldData data = WorldData.get(player.m_284548_());
        // Refuses to start if another player's home with a running event lies within the 8-block
        // margin of this one, so two events never overlap in one area.
        for (HomeData other : data.homes.values())
            if (other != home && other.isFinalEventActive && !player.m_20148_().equals(other.ownerUuid) && sameLockedHomeArea(home, other)) return false;
        if (player.m_7500_() || player.m_5833_()) return false;
        if (config.event.requireNight && (time < 12_500L || time > 23_500L)) return false;
        // Falls back to the player's own position when the home has no center; 2304 in the filter
        // below is 48 squared, so the comparison needs no square root.
        Vec3 center = home.centerPosition == null ? player.m_20182_() : Vec3.m_82512_(home.centerPosition.toBlockPos());
        // any other non-spectating player within 48 blocks of the home center
        return !config.event.requireTargetAlone || player.m_284548_().m_8795_(
            other -> other != player && !other.m_5833_() && other.m_20238_(center) <= 2304.0).isEmpty();
    }

    /**
     * Axis-aligned box overlap test with each box grown by 8 on every side; e.g. a.maxX 10 and
     * b.minX 18 still overlap because 10 + 8 >= 18. Missing or differing dimensions count as
     * separate.
     */
    private static boolean sameLockedHomeArea(HomeData a, HomeData b) {
        if (a.dimensionId == null || !a.dimensionId.equals(b.dimensionId) || a.boundingBox == null || b.boundingBox == null) return false;
        int margin = 8;
        return a.boundingBox.minX() - margin <= b.boundingBox.maxX() && a.boundingBox.maxX() + margin >= b.boundingBox.minX()
            && a.boundingBox.minY() - margin <= b.boundingBox.maxY() && a.boundingBox.maxY() + margin >= b.boundingBox.minY()
            && a.boundingBox.minZ() - margin <= b.boundingBox.maxZ() && a.boundingBox.maxZ() + margin >= b.boundingBox.minZ();
    }

    /**
     * Must precede enter for a fresh event: it sets SLEEP_BLOCKED and stamps eventCooldown, which
     * is the base that tick measures elapsed from.
     */
    public void start(ServerPlayer player, HomeData home) {
        MelroFen.MONSTERS.remove(player);
        home.isFinalEventActive = true;
        home.eventState = FinalEventState.SLEEP_BLOCKED;
        home.eventCooldown = player.m_284548_().m_46467_();
        WorldData.get(player.m_284548_()).m_77762_();
        player.m_5661_(Component.m_237115_("message.melrofen.sleep_blocked"), true);
        MelroFen.ENVIRONMENT.start(player, home);
        sync(player, home.eventState);
    }

    /**
     * Manual abort; unlike completeSurvival it leaves suspicion untouched and plays no closing
     * sound.
     */
    public void stop(ServerPlayer player, HomeData home) {
        if (home == null) return;
        home.isFinalEventActive = false;
        home.eventState = FinalEventState.IDLE;
        MelroFen.MONSTERS.remove(player);
        MelroFen.HIDING.exit(player);
        MelroFen.ENVIRONMENT.stop(player);
        endingLocks.remove(player.m_20148_());
        exitedHidePositions.remove(player.m_20148_());
        genuineExitStarted.remove(player.m_20148_());
        fakeExitStartedAt.remove(player.m_20148_());
        nextCaveAmbienceAt.remove(player.m_20148_());
        voiceExposureAt.remove(player.m_20148_());
        WorldData.get(player.m_284548_()).m_77762_();
        sync(player, FinalEventState.IDLE);
    }

    /**
     * Moves to the next declared enum state, clamped so CLEANUP is never passed; tick also uses it
     * for every timed state that runs out.
     */
    public void next(ServerPlayer player, HomeData home) {
        if (home == null) return;
        int next = Math.min(FinalEventState.CLEANUP.ordinal(), home.eventState.ordinal() + 1);
        enter(player, home, FinalEventState.values()[next]);
    }

    public void previous(ServerPlayer player, HomeData home) {
        if (home == null) return;
        // Clamped at ordinal 0, so stepping back from the first state re-enters it.
        int previous = Math.max(0, home.eventState.ordinal() - 1);
        enter(player, home, FinalEventState.values()[previous]);
    }

    public void jumpscare(ServerPlayer player, HomeData home) { if (home != null) enter(player, home, FinalEventState.JUMPSCARE); }

    /**
     * SLEEP_BLOCKED is already applied by start, so enter is skipped for it; REPLACED and CLEANUP
     * can be entered without starting an event first.
     */
    public void debugEnter(ServerPlayer player, HomeData home, FinalEventState state) {
        if (state == FinalEventState.IDLE) { stop(player, home); return; }
        if (!home.isFinalEventActive && state != FinalEventState.REPLACED && state != FinalEventState.CLEANUP) start(player, home);
        if (state != FinalEventState.SLEEP_BLOCKED) enter(player, home, state);
    }

    public void tick(MinecraftServer server) {
        // Halves the work; every timer below is measured by world-time differences, so the
        // thresholds still hold when passes are skipped.
        if (server.m_129921_() % 2 != 0) return;
        WorldData data = WorldData.get(server.m_129783_());
        for (HomeData home : data.homes.values()) {
            if (!home.isFinalEventActive) continue;
            // Homes whose owner is offline keep their state and resume once the owner is back.
            ServerPlayer player = server.m_6846_().m_11259_(home.ownerUuid);
            if (player == null) continue;
            Vec3 lock = endingLocks.get(player.m_20148_());
            if (lock != null) {
                // Re-applies the lock position through m_6021_ each pass and clears motion, and
                // during JUMPSCARE also keeps the player facing the monster's eyes.
                player.m_6021_(lock.f_82479_, lock.f_82480_, lock.f_82481_); player.m_20256_(Vec3.f_82478_);
                if (home.eventState == FinalEventState.JUMPSCARE) MelroFen.MONSTERS.get(player).ifPresent(monster -> player.m_7618_(EntityAnchorArgument.Anchor.EYES, monster.m_146892_()));
            }
            VoiceActivityTracker.Sample voice = VoiceActivityTracker.poll(player.m_20148_());
            if (voice != null) voiceNoise(player, home, voice);
            tickVoiceExposure(player, home);
            long elapsed = player.m_284548_().m_46467_() - home.eventCooldown;
            if (usesCaveAmbience(home.eventState)) {
                long now = player.m_284548_().m_46467_();
                // When no entry exists, the first sound is scheduled 100 units out and stored via
                // putIfAbsent; afterwards it repeats every 100 units while the state uses cave
                // ambience.
                long due = nextCaveAmbienceAt.getOrDefault(player.m_20148_(), now + 100L);
                if (now >= due) {
                    player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1f, 1f);
                    nextCaveAmbienceAt.put(player.m_20148_(), now + 100L);
                } else {
                    nextCaveAmbienceAt.putIfAbsent(player.m_20148_(), due);
                }
            }
            if (home.eventState == FinalEventState.FAKE_EXIT) {
                // Falls back to the state's start stamp if the entry is missing; 400 units after
                // the exit began the player survives.
                long exitStart = fakeExitStartedAt.computeIfAbsent(player.m_20148_(), id -> home.eventCooldown);
                if (player.m_284548_().m_46467_() - exitStart >= 400L) { completeSurvival(player, home); continue; }
            }
            if (home.eventState == FinalEventState.FAKE_EXIT && MelroFen.MONSTERS.consumeCompletedDeparture(player)) {
                completeSurvival(player, home);
                continue;
            }
            // Only an ambush (stored false) reaches this branch; after 100 units it is flipped to
            // true and the monster is sent LEAVING, so this runs once.
            if (home.eventState == FinalEventState.FAKE_EXIT && Boolean.FALSE.equals(genuineExitStarted.get(player.m_20148_())) && elapsed >= 100L) {
                genuineExitStarted.put(player.m_20148_(), true);
                MelroFen.MONSTERS.setState(player, home, ReplacementState.LEAVING);
                WorldData.get(player.m_284548_()).m_77762_();
                continue;
            }
            // Leaving WAIT_FOR_PLAYER needs a stored exit position plus either a move of at least
            // 2.5 blocks from it (6.25 is 2.5 squared) or 100 units since the exit.
            if (home.eventState == FinalEventState.WAIT_FOR_PLAYER && !MelroFen.HIDING.isHidden(player.m_20148_())) {
                Vec3 exited = exitedHidePositions.get(player.m_20148_());
                if (exited != null && (player.m_20182_().m_82557_(exited) >= 6.25 || elapsed >= 100L)) { enter(player, home, FinalEventState.FINAL_RUSH); continue; }
            }
            // The rush ends in a jumpscare once the monster is looked at after at least 2 units,
            // or at 22 units regardless.
            if (home.eventState == FinalEventState.FINAL_RUSH && ((elapsed >= 2L && MelroFen.MONSTERS.isLookedAt(player)) || elapsed >= 22L)) { enter(player, home, FinalEventState.JUMPSCARE); continue; }
            int duration = DURATIONS.getOrDefault(home.eventState, -1);
            if (duration > 0 && elapsed >= duration) {
                // A player who is not hidden when HIDE_PROMPT or BED_CHECK runs out is caught;
                // otherwise the sequence just moves on.
                if (home.eventState == FinalEventState.FAKE_EXIT) completeSurvival(player, home);
                else if ((home.eventState == FinalEventState.HIDE_PROMPT || home.eventState == FinalEventState.BED_CHECK) && !MelroFen.HIDING.isHidden(player.m_20148_()))
                    enter(player, home, FinalEventState.JUMPSCARE);
                else next(player, home);
            }
            // The footstep sounds close in as time passes: distance goes 10 at elapsed 0, 5.2 at
            // 10 and is held at 0.7 from about 20 on, while pitch rises with elapsed.
            if (home.eventState == FinalEventState.FINAL_RUSH && elapsed % 2L == 0L) {
                double distance = Math.max(0.7, 10.0 - elapsed * 0.48);
                Vec3 behind = player.m_20182_().m_82546_(player.m_20252_(1f).m_82490_(distance));
                player.m_284548_().m_5594_(null, BlockPos.m_274446_(behind), SoundEvents.f_12361_, SoundSource.HOSTILE, 1.15f, 0.48f + Math.min(0.42f, elapsed / 55f));
                player.m_284548_().m_5594_(null, BlockPos.m_274446_(behind), SoundEvents.f_12638_, SoundSource.HOSTILE, 0.72f, 0.38f + Math.min(0.48f, elapsed / 45f));
            }
        }
    }

    /**
     * Only reacts in FAKE_EXIT or WAIT_FOR_PLAYER; exiting again while already waiting moves the
     * stored position and restarts the timer.
     */
    public void playerExitedHiding(ServerPlayer player, HomeData home) {
        if (home == null || (home.eventState != FinalEventState.FAKE_EXIT && home.eventState != FinalEventState.WAIT_FOR_PLAYER)) return;
        if (home.eventState == FinalEventState.FAKE_EXIT && MelroFen.MONSTERS.consumeCompletedDeparture(player)) { completeSurvival(player, home); return; }
        if (home.eventState == FinalEventState.FAKE_EXIT) enter(player, home, FinalEventState.WAIT_FOR_PLAYER);
        genuineExitStarted.remove(player.m_20148_());
        fakeExitStartedAt.remove(player.m_20148_());
        nextCaveAmbienceAt.remove(player.m_20148_());
        exitedHidePositions.put(player.m_20148_(), player.m_20182_());
        home.eventCooldown = player.m_284548_().m_46467_();
        WorldData.get(player.m_284548_()).m_77762_();
    }

    private void completeSurvival(ServerPlayer player, HomeData home) {
        home.isFinalEventActive = false; home.eventState = FinalEventState.IDLE;
        // Caps suspicion at 20 below the threshold, floored at 0, but never raises it; e.g.
        // threshold 70 turns 85 into 50 and leaves 30 as 30.
        home.suspicionValue = Math.min(home.suspicionValue, Math.max(0, config.danger.finalEventThreshold - 20));
        home.eventCooldown = player.m_284548_().m_46467_();
        MelroFen.MONSTERS.remove(player); MelroFen.HIDING.exit(player); MelroFen.ENVIRONMENT.stop(player);
        player.m_284548_().m_5594_(null, soundPosition(home, player), SoundEvents.f_12626_, SoundSource.HOSTILE, 0.65f, 0.68f);
        endingLocks.remove(player.m_20148_()); exitedHidePositions.remove(player.m_20148_()); genuineExitStarted.remove(player.m_20148_()); fakeExitStartedAt.remove(player.m_20148_()); nextCaveAmbienceAt.remove(player.m_20148_()); voiceExposureAt.remove(player.m_20148_());
        WorldData.get(player.m_284548_()).m_77762_(); sync(player, FinalEventState.IDLE);
    }

    private void voiceNoise(ServerPlayer player, HomeData home, VoiceActivityTracker.Sample sample) {
        if (!config.voiceChat.enabled || !config.accessibility.voiceDetection) return;
        // Maps the sample level to 5, 3, 1 or 0 by the loud, medium and small thresholds, checked
        // from loudest down.
        int amount = sample.level() >= config.voiceChat.loudSoundThreshold ? 5 : sample.level() >= config.voiceChat.mediumSoundThreshold ? 3 : sample.level() >= config.voiceChat.smallSoundThreshold ? 1 : 0;
        if (amount == 0) return;
        // Capped at 100; e.g. 98 plus a loud sample of 5 yields 100.
        home.suspicionValue = Math.min(100, home.suspicionValue + amount);
        if (home.isFinalEventActive && MelroFen.HIDING.isHidden(player.m_20148_())) {
            if ((home.eventState == FinalEventState.SEARCH || home.eventState == FinalEventState.BED_CHECK)
                    && sample.durationSeconds() >= 0.5 && voiceExposureAt.putIfAbsent(player.m_20148_(), player.m_284548_().m_46467_()) == null) {
                MelroFen.MONSTERS.setState(player, home, ReplacementState.VOICE_DETECTED);
            }
        }
        WorldData.get(player.m_284548_()).m_77762_();
    }

    private void tickVoiceExposure(ServerPlayer player, HomeData home) {
        Long started = voiceExposureAt.get(player.m_20148_());
        if (started == null) return;
        // The exposure is dropped as soon as the player stops hiding or the event ends, so only a
        // player who stays hidden gets exposed.
        if (!home.isFinalEventActive || !MelroFen.HIDING.isHidden(player.m_20148_())) {
            voiceExposureAt.remove(player.m_20148_());
            return;
        }
        MelroFen.MONSTERS.get(player).ifPresent(monster -> {
            monster.m_21573_().m_26573_();
            monster.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        });
        // Until 40 units have passed since the sound, the monster is only held facing the player;
        // after that the hide block is removed and the jumpscare starts.
        if (player.m_284548_().m_46467_() - started < 40L) return;
        removeHideBlockAndExpose(player);
        voiceExposureAt.remove(player.m_20148_());
        enter(player, home, FinalEventState.JUMPSCARE);
    }

    /**
     * Does nothing when no hide block is recorded, or when the block fails both tests below.
     */
    private void removeHideBlockAndExpose(ServerPlayer player) {
        BlockPos source = MelroFen.HIDING.getOccupiedHideBlock(player.m_20148_()).orElse(null);
        if (source == null) return;
        ServerLevel level = player.m_284548_();
        List<BlockPos> blocks = new ArrayList<>();
        BlockState state = level.m_8055_(source);
        if (state.m_60734_() instanceof BedBlock) {
            blocks.add(source.m_7949_());
            // For the head half the other half lies opposite the facing, for the foot half it lies
            // along the facing; it is added only if it is still a bed.
            BlockPos other = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                ? source.m_121945_(state.m_61143_(BedBlock.f_54117_).m_122424_())
                : source.m_121945_(state.m_61143_(BedBlock.f_54117_));
            if (level.m_8055_(other).m_60734_() instanceof BedBlock) blocks.add(other.m_7949_());
        } else if (!state.m_60795_()) {
            blocks.add(source.m_7949_());
        }
        if (blocks.isEmpty()) return;
        // Exits hiding before the blocks are replaced, so the occupied position is read while it
        // still exists.
        MelroFen.HIDING.exit(player);
        for (BlockPos block : blocks) level.m_7731_(block, Blocks.f_50016_.m_49966_(), 18);
    }

    private static boolean usesCaveAmbience(FinalEventState state) {
        return switch (state) {
            case BREACH, SEARCH, BED_CHECK, FAKE_EXIT, WAIT_FOR_PLAYER, FINAL_RUSH, JUMPSCARE -> true;
            default -> false;
        };
    }

    /**
     * Every transition goes through here: it sets the state, restarts the elapsed timer, runs the
     * state's side effects, then syncs the client.
     */
    private void enter(ServerPlayer player, HomeData home, FinalEventState state) {
        home.eventState = state; home.eventCooldown = player.m_284548_().m_46467_();
        if (state == FinalEventState.FIRST_KNOCK) player.m_284548_().m_5594_(null, soundPosition(home, player), SoundEvents.f_12599_, SoundSource.BLOCKS, 1.2f, 0.65f);
        else if (state == FinalEventState.SECOND_SIGNAL) {
            player.m_284548_().m_5594_(null, soundPosition(home, player), SoundEvents.f_11998_, SoundSource.BLOCKS, 0.7f, 0.48f);
            ArrayDeque<String> memory = WorldData.get(player.m_284548_()).chatMemories.get(player.m_20148_());
            // Replays the player's most recent chat memory, formatted as their own chat line;
            // nothing is sent when no memory is stored.
            if (memory != null && !memory.isEmpty()) player.m_5661_(Component.m_237113_("<" + player.m_7755_().getString() + "> " + memory.peekLast()), false);
        } else if (state == FinalEventState.HIDE_PROMPT) {
            // entering the hide prompt has no side effects here
        } else if (state == FinalEventState.BREACH) {
            nextCaveAmbienceAt.put(player.m_20148_(), player.m_284548_().m_46467_() + 100L);
            player.m_284548_().m_5594_(null, soundPosition(home, player), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.5f, 0.65f);
            MelroFen.MONSTERS.spawn(player, home, ReplacementState.BREACHING);
        } else if (state == FinalEventState.SEARCH) MelroFen.MONSTERS.setState(player, home, ReplacementState.SEARCHING);
        else if (state == FinalEventState.BED_CHECK) MelroFen.MONSTERS.setState(player, home, ReplacementState.CHECKING_BED);
        else if (state == FinalEventState.FAKE_EXIT) {
            // A random boolean picks a genuine leave or an ambush; the start time is recorded for
            // tick's 400-unit survival check.
            boolean real = player.m_217043_().m_188499_(); genuineExitStarted.put(player.m_20148_(), real); fakeExitStartedAt.put(player.m_20148_(), player.m_284548_().m_46467_()); MelroFen.MONSTERS.setState(player, home, real ? ReplacementState.LEAVING : ReplacementState.AMBUSH_WAIT);
        } else if (state == FinalEventState.WAIT_FOR_PLAYER) {
            genuineExitStarted.remove(player.m_20148_());
            fakeExitStartedAt.remove(player.m_20148_());
            nextCaveAmbienceAt.remove(player.m_20148_());
            MelroFen.MONSTERS.remove(player);
            player.m_284548_().m_5594_(null, soundPosition(home, player), SoundEvents.f_12626_, SoundSource.HOSTILE, 0.9f, 0.72f);
        }
        else if (state == FinalEventState.FINAL_RUSH) { exitedHidePositions.remove(player.m_20148_()); MelroFen.MONSTERS.setState(player, home, ReplacementState.FINAL_RUSH); player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 1.1f, 0.5f); }
        else if (state == FinalEventState.JUMPSCARE) {
            // Clears pending exit and ambience data, forces the player out of hiding and stores
            // the ending lock at the current position.
            genuineExitStarted.remove(player.m_20148_()); fakeExitStartedAt.remove(player.m_20148_()); nextCaveAmbienceAt.remove(player.m_20148_()); MelroFen.HIDING.exit(player); MelroFen.MONSTERS.setState(player, home, ReplacementState.ATTACKING); endingLocks.put(player.m_20148_(), player.m_20182_()); player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.JUMPSCARE.get(), SoundSource.HOSTILE, (float) config.accessibility.jumpscareVolume, 1f);
        }
        else if (state == FinalEventState.REPLACED) {
            // isFinalEventActive becomes false while eventState stays REPLACED, so tick stops
            // processing this home; the player id is added to replacedPlayers in WorldData.
            home.isCompromised = true; WorldData data = WorldData.get(player.m_284548_()); data.replacedPlayers.add(player.m_20148_()); home.isFinalEventActive = false;
            // Spectator mode and the FAKE_WHITELIST packet below apply only in multiplayer
            // sessions.
            if (MelroFen.isMultiplayerSession(player.m_20194_())) player.m_143403_(GameType.SPECTATOR);
            MelroFen.MONSTERS.remove(player); MelroFen.HIDING.exit(player); MelroFen.ENVIRONMENT.stop(player); endingLocks.remove(player.m_20148_()); exitedHidePositions.remove(player.m_20148_()); genuineExitStarted.remove(player.m_20148_()); fakeExitStartedAt.remove(player.m_20148_()); nextCaveAmbienceAt.remove(player.m_20148_()); voiceExposureAt.remove(player.m_20148_());
        } else if (state == FinalEventState.CLEANUP) { home.isFinalEventActive = false; home.eventState = FinalEventState.IDLE; MelroFen.MONSTERS.remove(player); MelroFen.HIDING.exit(player); MelroFen.ENVIRONMENT.stop(player); endingLocks.remove(player.m_20148_()); exitedHidePositions.remove(player.m_20148_()); genuineExitStarted.remove(player.m_20148_()); fakeExitStartedAt.remove(player.m_20148_()); voiceExposureAt.remove(player.m_20148_()); }
        WorldData.get(player.m_284548_()).m_77762_();
        if (state == FinalEventState.REPLACED) player.m_20194_().m_195514_(false, true, true);
        // The FAKE_WHITELIST packet carries the profile name, capped at 64 characters, and a true
        // flag.
        sync(player, state); if (state == FinalEventState.REPLACED && MelroFen.isMultiplayerSession(player.m_20194_())) { FriendlyByteBuf buffer = PacketBuffers.create(); buffer.m_130072_(player.m_36316_().getName(), 64); buffer.writeBoolean(true); ForgeNetwork.sendToClient(player, ModPackets.FAKE_WHITELIST, buffer); }
    }

    /**
     * Uses the first entrance position when one exists, otherwise the player's current block
     * position.
     */
    private BlockPos soundPosition(HomeData home, ServerPlayer player) { return home.entrancePositions != null && !home.entrancePositions.isEmpty() ? home.entrancePositions.get(0).toBlockPos() : player.m_20183_(); }
    /**
     * Sends the state to the client; for CLEANUP that is CLEANUP itself, even though the home was
     * already reset to IDLE.
     */
    private void sync(ServerPlayer player, FinalEventState state) {
        FriendlyByteBuf buffer = PacketBuffers.create(); buffer.m_130068_(state); ForgeNetwork.sendToClient(player, ModPackets.EVENT_STATE, buffer);
        if (state == FinalEventState.JUMPSCARE) {
            // Other players in the same level within 64 blocks (compared squared) also get a
            // packet carrying the victim's UUID and the value 30.
            for (ServerPlayer witness : player.m_284548_().m_8795_(
                    other -> other != player && other.m_20280_(player) <= 64.0 * 64.0)) {
                FriendlyByteBuf witnessBuffer = PacketBuffers.create();
                witnessBuffer.m_130077_(player.m_20148_());
                witnessBuffer.m_130130_(30);
                ForgeNetwork.sendToClient(witness, ModPackets.JUMPSCARE_WITNESS, witnessBuffer);
            }
        }
    }
}
