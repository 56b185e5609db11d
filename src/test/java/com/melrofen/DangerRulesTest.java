/*
 * Sets suspicion, time, position and thresholds through commands and config fields, lets the
 * 200-tick check run, then reads the home's stage, suspicion and event flags. home() zeroes the
 * per-residence credit so that only the credit under test moves suspicion.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.*;

import com.melrofen.danger.DangerStage;
import com.melrofen.event.FinalEventState;

import org.junit.jupiter.api.Test;

class DangerRulesTest {
    private static TestWorld home() {
        TestWorld w = new TestWorld();
        w.registerHome();
        MelroFen.CONFIG.danger.suspicionPerResidenceInterval = 0;
        return w;
    }

    /** Stages are taken from the highest threshold down, so misordered thresholds give the highest one met. */
    @Test
    void misorderedThresholdsResolveToTheHighestMet() {
        try (TestWorld w = home()) {
            MelroFen.CONFIG.danger.observingThreshold = 60;
            // Observing at 60 now sits above testing at 30. Suspicion 45 meets only testing, 65
            // meets both and still yields TESTING, and 29 meets neither.
            MelroFen.CONFIG.danger.testingThreshold = 30;
            w.run("/melrofen suspicion set 45", "tick 200");
            assertEquals(DangerStage.TESTING, w.home().dangerStage);
            w.run("/melrofen suspicion set 65", "tick 200");
            assertEquals(DangerStage.TESTING, w.home().dangerStage);
            w.run("/melrofen suspicion set 29", "tick 200");
            assertEquals(DangerStage.SAFE, w.home().dangerStage);
        }
    }

    /** suspicionPerNight is given once a day, only between 13000 and 23000 and only at home. */
    @Test
    void nightCreditIsGivenOncePerNightAtHome() {
        try (TestWorld w = home()) {
            // 24001000 mod 24000 is 1000, daytime, so no credit.
            w.run("/melrofen suspicion set 0", "time 24001000", "tick 200");
            assertEquals(0, w.home().suspicionValue);
            // 23050 is past 23000, outside the night window.
            w.run("time 24023050", "tick 200");
            assertEquals(0, w.home().suspicionValue);
            // 14000 is inside 13000..23000, so the night credit of 2 is given once.
            w.run("time 24014000", "tick 200");
            assertEquals(2, w.home().suspicionValue);
            w.run("tick 200");
            assertEquals(2, w.home().suspicionValue);
            // 24038000 is day-time 14000 of the next day, but z -4.5 is outside the house at z
            // 0..6, so nothing is given.
            w.run("time 24038000", "tp 3.5 65 -4.5", "tick 200");
            assertEquals(2, w.home().suspicionValue);
            // Back inside during the same night the credit still arrives, making 4.
            w.run("tp 3.5 65 2.5", "tick 200");
            assertEquals(4, w.home().suspicionValue);
        }
    }

    /** With requireBedUse off, the 200-tick check starts the event once the final threshold is met. */
    @Test
    void periodicCheckStartsTheEventOnlyWithoutBedUse() {
        try (TestWorld w = home()) {
            w.run("/melrofen suspicion set 90", "time 14000", "tick 200");
            assertEquals(DangerStage.FINAL_INTRUSION, w.home().dangerStage);
            assertFalse(w.home().isFinalEventActive);
            MelroFen.CONFIG.event.requireBedUse = false;
            // Ticks left until m_129921_ is a multiple of 200. For 1234 that is 200 - 34 = 166,
            // and the outer % 200 turns 200 back into 0 when the count is already a multiple.
            int toCheck = (200 - w.host.server.m_129921_() % 200) % 200;
            w.run("tick " + toCheck);
            assertFalse(w.home().isFinalEventActive);
            w.run("tick 1");
            assertTrue(w.home().isFinalEventActive);
            assertEquals(FinalEventState.SLEEP_BLOCKED, w.home().eventState);
        }
    }
}
