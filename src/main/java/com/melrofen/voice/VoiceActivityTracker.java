/*
 * Groups each player's microphone packets into bursts and reports each burst at most once. record
 * extends a burst while packets arrive within 250 ms of each other, keeping the loudest level
 * seen. poll reports a burst lasting at least 0.5 s, then marks it consumed. Both share a static
 * concurrent map.
 */
package com.melrofen.voice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracker records whether a player is actually producing microphone packets.
 */
public final class VoiceActivityTracker {
    private static final Map<UUID, Activity> ACTIVITY = new ConcurrentHashMap<>();

    private VoiceActivityTracker() {
    }

    public static void record(UUID player, double normalizedLevel) {
        long now = System.nanoTime();
        ACTIVITY.compute(player, (uuid, old) -> {
            // Packets at 0, 200 and 400 ms form one burst started at 0; a packet at 700 ms, 300 ms
            // later, starts a new unconsumed burst.
            if (old != null && now - old.lastPacketNanos <= 250_000_000L) {
                return new Activity(Math.max(normalizedLevel, old.level), old.startedNanos, now, old.consumed);
            }
            return new Activity(normalizedLevel, now, now, false);
        });
    }

    public static Sample poll(UUID player) {
        Activity activity = ACTIVITY.get(player);
        if (activity == null) {
            return null;
        }
        long now = System.nanoTime();
        // Entries silent over 350 ms are dropped; the two-argument remove keeps a newer entry that
        // record stored meanwhile.
        if (now - activity.lastPacketNanos > 350_000_000L) {
            ACTIVITY.remove(player, activity);
            return null;
        }
        // Measured from first to last packet: a start at 0 and a last packet at 600 ms gives 0.6
        // s, enough for a sample.
        double seconds = (activity.lastPacketNanos - activity.startedNanos) / 1_000_000_000.0D;
        if (seconds < 0.50D || activity.consumed) {
            return null;
        }
        // Marks the burst as stored now, keeping a packet that record added meanwhile.
        ACTIVITY.computeIfPresent(player, (uuid, current) -> current.startedNanos != activity.startedNanos ? current
                : new Activity(current.level, current.startedNanos, current.lastPacketNanos, true));
        return new Sample(activity.level, seconds);
    }

    public record Sample(double level, double durationSeconds) {
    }

    private record Activity(double level, long startedNanos, long lastPacketNanos, boolean consumed) {
    }
}
