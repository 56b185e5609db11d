/*
 * Tests how the home manager treats sleeps, home candidates, forced registration with queued debug
 * actions, and a missing bed. Each test drives a TestWorld with commands and reads the saved homes
 * and candidates maps, after setting the MelroFen.CONFIG fields that those actions read.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.danger.DangerStage;
import com.melrofen.home.BlockPosData;
import com.melrofen.home.HomeCandidate;
import com.melrofen.home.HomeData;
import com.melrofen.home.HomeStatus;

import org.junit.jupiter.api.Test;

class HomeManagerRulesTest {
    /**
     * Returns the host's pending candidate, or null when none is recorded.
     */
    private static HomeCandidate candidate(TestWorld world) {
        return world.data().candidates.get(world.host.player.m_20148_());
    }

    /** A sleep in the home, even an abandoned one, only refreshes it and adds suspicionPerSleep, capped at 100. */
    @Test
    void sleepInTheHomeRefreshesIt() {
        try (TestWorld world = new TestWorld()) {
            // Zeroing the residence gain leaves suspicion changed only by sleeping.
            MelroFen.CONFIG.danger.suspicionPerResidenceInterval = 0;
            HomeData home = world.registerHome();
            world.run("/melrofen home abandon", "sleep");
            assertSame(home, world.home());
            assertFalse(home.isAbandoned);
            assertEquals(8, home.suspicionValue);
            assertEquals(1, home.lastSleepDay);
            assertNull(candidate(world));
            // Starting from 95, a sleep adding 8 would reach 103, and the value is held at 100.
            world.run("/melrofen suspicion set 95", "sleep");
            assertEquals(100, home.suspicionValue);
        }
    }

    /** A candidate keeps its clock in the same bed, restarts it for a moved bed, and starts over after candidateExpirationDays. */
    @Test
    void candidateClockAndExpiry() {
        try (TestWorld world = new TestWorld()) {
            MelroFen.CONFIG.homeDetection.candidateExpirationDays = 1;
            world.run("sleep");
            HomeCandidate first = candidate(world);
            long clock = first.confirmationStartGameTime;
            // Sleeping again in the same bed keeps the same object and the same confirmation clock
            // and only moves lastSleepDay.
            world.run("sleep");
            assertSame(first, candidate(world));
            assertEquals(clock, first.confirmationStartGameTime);
            assertEquals(2, first.lastSleepDay);
            // Moving the bed keeps the candidate but records the head half at 4 65 2, restarts the
            // clock and keeps firstSleepDay at 1.
            world.run("set 5 65 2 red_bed[facing=west,part=foot]", "set 4 65 2 red_bed[facing=west,part=head]", "sleep");
            assertSame(first, candidate(world));
            assertEquals(new BlockPosData(4, 65, 2), first.firstBedPosition);
            assertTrue(first.confirmationStartGameTime > clock);
            assertEquals(1, first.firstSleepDay);
            // The jump to tick 120000 leaves the last sleep more than one expiration day behind,
            // so a new candidate is made.
            world.run("time 120000", "sleep");
            assertNotSame(first, candidate(world));
            assertEquals(6, candidate(world).firstSleepDay);
        }
    }

    /** home register replaces home and candidate at once; debug actions queue behind one forced scan, an invalid space drops them. */
    @Test
    void forcedRegistrationAndQueuedDebugActions() {
        try (TestWorld world = new TestWorld()) {
            world.run("sleep");
            assertTrue(world.run("/melrofen home register", "tick").contains("Home force-registered as #1"));
            assertNull(candidate(world));
            // Each forced registration takes the next id.
            assertTrue(world.run("/melrofen home register", "tick").contains("Home force-registered as #2"));
            // Clearing starts a rescan, so the two debug actions wait in order behind it, and no
            // home exists until the scan ends.
            String out = world.run("/melrofen home clear", "/melrofen suspicion set 40", "/melrofen stage set 2");
            assertTrue(out.contains("Registering this space") && out.contains("Action queued behind the active home scan."));
            assertNull(world.home());
            out = world.run("tick");
            assertTrue(out.indexOf("Suspicion set to 40") < out.indexOf("Danger stage set to 2"));
            assertEquals(3, world.home().homeId);
            // The stage command ran after the suspicion command and left suspicion at 35, not 40.
            assertEquals(35, world.home().suspicionValue);
            assertEquals(DangerStage.APPROACHING, world.home().dangerStage);
            // Breaking the door at 3 65 0 leaves no entrance, so the scan fails and its queued
            // action is dropped rather than kept for the next scan.
            out = world.run("/melrofen home clear", "break 3 65 0", "/melrofen suspicion set 40", "tick 30");
            assertTrue(out.contains("[IFMH Debug] Space is not a valid interior; queued action cancelled."));
            assertNull(world.home());
            out = world.run("set 3 65 0 oak_door[half=lower,facing=south]", "set 3 66 0 oak_door[half=upper,facing=south]", "/melrofen stage set 1", "tick");
            assertTrue(out.contains("Registering this space"));
            assertFalse(out.contains("Suspicion set to 40"));
            // Stage 1 sets suspicion to 20, and the dropped suspicion 40 never runs.
            assertEquals(20, world.home().suspicionValue);
        }
    }

    /** With the bed missing, ticks spent away from the home are not counted toward BETWEEN_HOMES; near it they are. */
    @Test
    void missingBedTicksCountOnlyNearTheHome() {
        try (TestWorld world = new TestWorld()) {
            MelroFen.CONFIG.bedHandling.missingBedGraceMinutes = 1;
            MelroFen.CONFIG.bedHandling.missingBedGraceDays = 1;
            HomeData home = world.registerHome();
            // 1300 ticks far from the home, beyond one grace minute of 1200 ticks, add nothing to
            // noBedActiveTicks; 1200 ticks near the home end the grace.
            world.run("time 24000", "break 2 65 4", "tp 40 65 40", "tick 1300");
            assertEquals(0, home.noBedActiveTicks);
            assertEquals(HomeStatus.BED_MISSING_GRACE, home.status);
            world.run("tp 3.5 65 2.5", "tick 1200");
            assertEquals(HomeStatus.BETWEEN_HOMES, home.status);
        }
    }
}
