/*
 * Raises each online player's home suspicion every 200 ticks and turns it into escalating
 * hauntings. tick handles only players standing inside their own non-abandoned home in its
 * recorded dimension. For each one it records the visit and adds residence credit plus
 * once-per-day night credit. It then recomputes the DangerStage and either starts the final event
 * or, once eventCooldown has passed, calls runHaunting and schedules the next one. Changes go to
 * the shared WorldData, and m_77762_ is called on it only when something changed.
 */
package com.melrofen.danger;

import com.melrofen.MelroFen;
import com.melrofen.config.ModConfig;
import com.melrofen.home.HomeData;
import com.melrofen.persistence.WorldData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Server-side scheduler for suspicion growth and low-key hauntings. */
public final class DangerManager {
    private final ModConfig config;
    /**
     * Last day number each player received night credit for, kept only in this object; a missing
     * entry reads as -1, so even day 0 can be credited.
     */
    private final Map<UUID, Long> lastNightCredit = new HashMap<>();

    public DangerManager(ModConfig config) { this.config = config; }

    public void tick(MinecraftServer server) {
        if (server.m_129921_() % 200 != 0) return; // runs once every 200 ticks
        WorldData data = WorldData.get(server.m_129783_());
        boolean changed = false;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            var home = data.homes.get(player.m_20148_());
            if (home == null || home.isAbandoned || home.boundingBox == null) continue;
            ServerLevel level = player.m_284548_();
            if (!level.m_46472_().m_135782_().toString().equals(home.dimensionId)
                    || !home.boundingBox.toBlockBox().m_71051_(player.m_20183_())) continue;
            home.lastVisitGameTime = level.m_46467_();
            if (config.danger.suspicionPerResidenceInterval > 0) {
                // Clamped at 100, e.g. 98 plus 4 gives 100.
                home.suspicionValue = Math.min(100, home.suspicionValue
                        + config.danger.suspicionPerResidenceInterval);
                changed = true;
            }
            long day = level.m_46468_() / 24000L;
            long time = level.m_46468_() % 24000L;
            // Night is time-of-day 13000 to 23000 inclusive; for a value of 1213500 the day is 50
            // and the time 13500, so credit applies once and later checks on day 50 are refused.
            if (time >= 13000L && time <= 23000L
                    && lastNightCredit.getOrDefault(player.m_20148_(), -1L) != day) {
                home.suspicionValue = Math.min(100, home.suspicionValue + config.danger.suspicionPerNight);
                lastNightCredit.put(player.m_20148_(), day);
                changed = true;
            }
            DangerStage next = stageFor(home);
            if (home.dangerStage != next) { home.dangerStage = next; changed = true; }
            if (!home.isFinalEventActive && next == DangerStage.FINAL_INTRUSION && !config.event.requireBedUse
                    && MelroFen.EVENTS.mayStart(player, home)) {
                // Moving on to the next player keeps this pass from also running a haunting for
                // the same home.
                MelroFen.EVENTS.start(player, home); changed = true; continue;
            }
            if (!home.isFinalEventActive && next.ordinal() >= DangerStage.OBSERVING.ordinal()
                    && level.m_46467_() >= home.eventCooldown) {
                runHaunting(player, home, next);
                // Higher stages haunt more often: from TESTING on, the next haunting comes 160 to
                // 279 units of m_46467_ later, below it 220 to 619, since nextInt excludes its
                // upper bound.
                int base = next.ordinal() >= DangerStage.TESTING.ordinal() ? 160 : 220;
                int jitter = next.ordinal() >= DangerStage.TESTING.ordinal() ? 120 : 400;
                home.eventCooldown = level.m_46467_() + ThreadLocalRandom.current().nextInt(base, base + jitter);
                changed = true;
            }
        }
        if (changed) data.m_77762_();
    }

    private void runHaunting(ServerPlayer player, HomeData home, DangerStage stage) {
        int roll = ThreadLocalRandom.current().nextInt(100);
        // From the testing stage on, a silhouette always appears and other cues only follow 30% of the time.
        if (stage.ordinal() >= DangerStage.TESTING.ordinal()) {
            MelroFen.MONSTERS.spawnSilhouette(player, home);
            if (roll < 70) return;
            roll = ThreadLocalRandom.current().nextInt(100);
        }
        int type;
        if (stage.ordinal() >= DangerStage.TESTING.ordinal()) {
            // With the fresh roll, types 1, 2 and 3 split about 34/34/32; below TESTING the split
            // is 75% silhouette, 13% first sound and 12% second sound, so the chat echo only
            // happens from TESTING on.
            type = roll < 34 ? 1 : roll < 68 ? 2 : 3;
        } else {
            type = roll < 75 ? 0 : roll < 88 ? 1 : 2;
        }
        // Sounds play at the home's first entrance, or at the player's own position when none is
        // recorded.
        BlockPos origin = home.entrancePositions == null || home.entrancePositions.isEmpty()
                ? player.m_20183_() : home.entrancePositions.get(0).toBlockPos();
        if (type == 0) {
            MelroFen.MONSTERS.spawnSilhouette(player, home);
        } else if (type == 1) {
            player.m_284548_().m_5594_(null, origin, SoundEvents.f_12599_,
                    SoundSource.HOSTILE, 0.55F, 0.62F);
        } else if (type == 2) {
            player.m_284548_().m_5594_(null, origin, SoundEvents.f_12638_,
                    SoundSource.HOSTILE, 0.7F, 0.52F);
        } else {
            ArrayDeque<String> memories = WorldData.get(player.m_284548_()).chatMemories.get(player.m_20148_());
            if (memories != null && !memories.isEmpty()) {
                // Replays the newest stored chat line as if the player had just said it, formatted
                // as <name> message.
                player.m_5661_(Component.m_237113_("<" + player.m_7755_().getString() + "> " + memories.peekLast()), false);
            }
        }
    }

    /**
     * Checks from the highest threshold down, so the first threshold met decides the stage; the
     * ordinal comparisons in tick and runHaunting rely on DangerStage declaring these stages in
     * rising order.
     */
    private DangerStage stageFor(HomeData home) {
        int value = home.suspicionValue;
        if (value >= config.danger.finalEventThreshold) return DangerStage.FINAL_INTRUSION;
        if (value >= config.danger.preBreachThreshold) return DangerStage.PRE_BREACH;
        if (value >= config.danger.testingThreshold) return DangerStage.TESTING;
        if (value >= config.danger.approachingThreshold) return DangerStage.APPROACHING;
        if (value >= config.danger.observingThreshold) return DangerStage.OBSERVING;
        return DangerStage.SAFE;
    }
}
