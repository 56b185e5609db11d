/*
 * Drives the final event through a TestWorld with text commands and checks the home's eventState,
 * the monster's debug status and the hiding registry after each step. Each test starts from
 * atThreshold, uses the bed at 2 65 4 to begin the event, then moves through states by ticking or
 * with the event next and previous commands. The tests rely on FinalEventState's declaration
 * order: after a bed use the state is values()[1], four steps later it is HIDE_PROMPT, a hide
 * there gives BREACH, and three more steps give FAKE_EXIT.
 */
package com.melrofen;

import static com.melrofen.event.FinalEventState.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melrofen.client.MelroFenClient;
import com.melrofen.event.FinalEventState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class FinalEventRulesTest {
    /**
     * Returns a world prepared by readyForTheEvent; the caller owns it and closes it with
     * try-with-resources.
     */
    private static TestWorld atThreshold() {
        TestWorld w = new TestWorld();
        w.readyForTheEvent();
        return w;
    }

    /**
     * The setup commands in before are not undone, so later calls inherit their time, position and
     * suspicion; only the event itself is stopped, which lets the next probe start from an
     * inactive home.
     */
    private static boolean starts(TestWorld w, String... before) {
        w.run(before);
        w.run("use 2 65 4");
        boolean active = w.home().isFinalEventActive;
        w.run("/melrofen event stop");
        return active;
    }

    /**
     * Tests call this in pairs, n - 1 ticks and then 1, to pin the exact tick on which a state
     * changes.
     */
    private static void after(TestWorld w, int ticks, FinalEventState expected) {
        w.run("tick " + ticks);
        assertEquals(expected, w.home().eventState);
    }

    private static String monster(TestWorld w) {
        return MelroFen.MONSTERS.debugStatus(w.host.player);
    }

    /**
     * The single tick lets the server handle the client's hide action before the caller checks any
     * state.
     */
    private static void hideToggle(TestWorld w) {
        MelroFenClient.send("hide_toggle:2,65,4");
        w.run("tick 1");
    }

    private static TestWorld hiddenAtFakeExit() {
        TestWorld w = atThreshold();
        w.run("use 2 65 4");
        // Four steps from the first state reach HIDE_PROMPT; hiding there jumps to BREACH, and
        // three steps from BREACH reach FAKE_EXIT.
        for (int i = 0; i < 4; i++) w.run("/melrofen event next");
        hideToggle(w);
        w.run("/melrofen event next", "/melrofen event next", "/melrofen event next");
        assertEquals(FAKE_EXIT, w.home().eventState);
        assertTrue(MelroFen.HIDING.isHidden(w.host.player.m_20148_()));
        return w;
    }

    /** mayStart: night window, threshold, inside the home, game mode, alone within 48 blocks, no other owner's event nearby. */
    @Test
    void bedUseStartsTheEventOnlyWhenEveryConditionHolds() {
        try (TestWorld w = atThreshold()) {
            ServerPlayer p = w.host.player;
            // 12499 and 23501 are refused and 23500 is accepted; the time then stays at 12500, and
            // the later accepted probe shows that this tick is inside the window as well.
            assertFalse(starts(w, "time 12499"));
            assertFalse(starts(w, "time 23501"));
            assertTrue(starts(w, "time 23500"));
            // Suspicion 89 is refused here and 90 is accepted two probes later, which places the
            // threshold at 90.
            assertFalse(starts(w, "time 12500", "/melrofen suspicion set 89"));
            assertFalse(starts(w, "/melrofen suspicion set 90", "tp 3.5 65 -3.5"));
            assertTrue(starts(w, "tp 3.5 65 2.5"));
            p.forceGameMode(GameType.CREATIVE);
            assertFalse(starts(w));
            p.forceGameMode(GameType.SPECTATOR);
            assertFalse(starts(w));
            p.forceGameMode(GameType.SURVIVAL);
            // Bob joins within range and blocks the start; he is then moved out along x from the
            // home's center, where 48.5 still blocks and 48.6 does not.
            assertFalse(starts(w, "join Bob"));
            ServerPlayer bob = w.host.server.m_6846_().byName("Bob");
            var c = w.home().centerPosition;
            bob.m_6021_(c.x() + 48.5, c.y() + 0.5, c.z() + 0.5);
            assertFalse(starts(w));
            bob.m_6021_(c.x() + 48.6, c.y() + 0.5, c.z() + 0.5);
            assertTrue(starts(w));
            bob.m_6021_(4.5, 65, 2.5);
            // A spectator inside the home does not count against being alone.
            bob.forceGameMode(GameType.SPECTATOR);
            assertTrue(starts(w));
            // While Bob's own event is running the host is refused; once it stops, the host may
            // start again.
            w.host.server.runCommand(bob, "melrofen home register");
            w.run("tick 2");
            w.host.server.runCommand(bob, "melrofen event start");
            assertTrue(w.data().homes.get(bob.m_20148_()).isFinalEventActive);
            assertFalse(starts(w));
            w.host.server.runCommand(bob, "melrofen event stop");
            assertTrue(starts(w));
        }
    }

    /** Each state lasts its table time; an unhidden player at the HIDE_PROMPT timeout gets the jumpscare, then REPLACED. */
    @Test
    void statesTimeOutInOrderAndAnUnhiddenPromptEndsInTheJumpscare() {
        try (TestWorld w = atThreshold()) {
            w.run("use 2 65 4");
            // These are the first four states' durations in order; the loop asserts the old state
            // one tick before each timeout and the next state on it.
            int[] durations = {41, 160, 80, 100};
            for (int i = 0; i < durations.length; i++) {
                after(w, durations[i] - 1, FinalEventState.values()[i + 1]);
                after(w, 1, FinalEventState.values()[i + 2]);
            }
            // HIDE_PROMPT lasts 200 ticks; an unhidden player then gets JUMPSCARE, which holds for
            // 24 ticks before REPLACED marks the home compromised.
            after(w, 199, HIDE_PROMPT);
            after(w, 1, JUMPSCARE);
            assertTrue(monster(w).startsWith("ATTACKING"));
            after(w, 23, JUMPSCARE);
            after(w, 1, REPLACED);
            assertTrue(w.home().isCompromised);
        }
    }

    /** Hiding at HIDE_PROMPT breaches at once; hidden at a timeout moves on, unhidden at BED_CHECK's timeout is the jumpscare. */
    @Test
    void hidingDecidesTheHidePromptAndBedCheckOutcomes() {
        try (TestWorld w = atThreshold()) {
            w.run("use 2 65 4");
            for (int i = 0; i < 4; i++) w.run("/melrofen event next");
            hideToggle(w);
            assertEquals(BREACH, w.home().eventState);
            assertTrue(monster(w).startsWith("BREACHING"));
            // Back in HIDE_PROMPT and still hidden, its 200-tick timeout leads to BREACH rather
            // than to the jumpscare.
            w.run("/melrofen event previous");
            after(w, 202, BREACH);
            w.run("/melrofen event next", "/melrofen event next");
            after(w, 202, FAKE_EXIT);
            // Back in the state before FAKE_EXIT, now unhidden, the same timeout gives JUMPSCARE.
            w.run("/melrofen event previous", "/melrofen hide exit");
            after(w, 202, JUMPSCARE);
        }
    }

    /** FAKE_EXIT: a real exit leaves at once, an ambush turns to leaving after 100 ticks; survival at 400 lowers suspicion to threshold - 20. */
    @Test
    void fakeExitEndsInSurvivalAfter400Ticks() {
        try (TestWorld w = hiddenAtFakeExit()) {
            assertTrue(monster(w).startsWith("LEAVING") || monster(w).startsWith("AMBUSH_WAIT"));
            // The monster may begin in either mode, so stepping back and forth up to 40 times
            // retries until it is in AMBUSH_WAIT.
            for (int i = 0; i < 40 && monster(w).startsWith("LEAVING"); i++) w.run("/melrofen event previous", "/melrofen event next");
            assertTrue(monster(w).startsWith("AMBUSH_WAIT"));
            // After 98 + 4 ticks the ambush has turned to LEAVING, at about 100. At 398 ticks the
            // state is still FAKE_EXIT and at 402 it is IDLE, so survival lands at 400 and
            // suspicion drops from 90 to 70.
            after(w, 98, FAKE_EXIT);
            assertTrue(monster(w).startsWith("AMBUSH_WAIT"));
            after(w, 4, FAKE_EXIT);
            assertTrue(monster(w).startsWith("LEAVING"));
            after(w, 296, FAKE_EXIT);
            after(w, 4, IDLE);
            assertFalse(w.home().isFinalEventActive);
            assertEquals(70, w.home().suspicionValue);
            assertFalse(MelroFen.HIDING.isHidden(w.host.player.m_20148_()));
            assertEquals("NONE", monster(w));
        }
    }

    /** Leaving the hide in FAKE_EXIT waits for the player; 2.5 blocks of movement or 100 ticks start the rush. */
    @Test
    void leavingTheHideDuringFakeExitWaitsThenRushes() {
        try (TestWorld w = hiddenAtFakeExit()) {
            hideToggle(w);
            assertEquals(WAIT_FOR_PLAYER, w.home().eventState);
            assertEquals("NONE", monster(w));
            // The two teleports differ by 0.01 block: the first keeps the player waiting, and the
            // second reaches the 2.5-block movement limit and starts the rush.
            w.run("tp 1.01 65 2.5");
            after(w, 2, WAIT_FOR_PLAYER);
            w.run("tp 1 65 2.5");
            after(w, 2, FINAL_RUSH);
            // Stepping back two states, then hiding and leaving again, restarts WAIT_FOR_PLAYER;
            // its 100-tick timeout is then pinned by 97 and 101 ticks.
            w.run("/melrofen event previous", "/melrofen event previous");
            hideToggle(w);
            hideToggle(w);
            after(w, 97, WAIT_FOR_PLAYER);
            after(w, 4, FINAL_RUSH);
            assertTrue(monster(w).startsWith("FINAL_RUSH"));
        }
    }
}
