/*
 * Sends debug actions from the client and reads the next tick's output and the home's state. One
 * test covers the clamping and errors of the numbered and named actions; the other covers which
 * actions run without debug on.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.client.MelroFenClient;
import com.melrofen.danger.DangerStage;

import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class DebugActionRulesTest {
    /**
     * Queues every action first and then runs a single tick, so all of them are reported in one
     * output.
     */
    private static String send(TestWorld w, String... actions) {
        for (String action : actions) MelroFenClient.send(action);
        return w.run("tick 1");
    }

    /** Extended actions parse and clamp their numbers; bad numbers are unknown actions, bad state names reported. */
    @Test
    void extendedActionsClampAndReportBadInput() {
        try (TestWorld w = new TestWorld()) {
            w.registerHome();
            w.run("/melrofen debug true");
            send(w, "suspicion_set_40");
            assertEquals(40, w.home().suspicionValue);
            // A number that does not parse makes the whole action unknown and leaves suspicion at
            // 40.
            String out = send(w, "suspicion_set_abc", "danger_stage_x");
            assertTrue(out.contains("Unknown action: suspicion_set_abc") && out.contains("Unknown action: danger_stage_x"), out);
            assertEquals(40, w.home().suspicionValue);
            send(w, "suspicion_set_-5");
            assertEquals(0, w.home().suspicionValue);
            // 95 plus 10 is 105, clamped to 100.
            send(w, "suspicion_set_95", "suspicion_plus_10");
            assertEquals(100, w.home().suspicionValue);
            // Stage 9 clamps to the last stage, and suspicion is set to finalEventThreshold to
            // match it.
            send(w, "danger_stage_9");
            assertEquals(DangerStage.FINAL_INTRUSION, w.home().dangerStage);
            assertEquals(MelroFen.CONFIG.danger.finalEventThreshold, w.home().suspicionValue);
            out = send(w, "monster_state_nope", "event_state_nope");
            assertTrue(out.contains("Unknown monster state: nope") && out.contains("Unknown event state: nope"), out);
            // A bad state name is reported as a bad state, not as an unknown action.
            assertFalse(out.contains("Unknown action"), out);
        }
    }

    /** Without debug on only hide_toggle and replacement_spectate run; spectate only switches a replaced player in multiplayer. */
    @Test
    void onlyHideAndSpectateBypassThePermission() {
        try (TestWorld w = new TestWorld()) {
            assertTrue(send(w, "scan").contains("Permission denied for action: scan"));
            // The denied scan registered no home.
            assertNull(w.home());
            // The coordinates 2,65,4 are ExampleHost.BED_HEAD.
            send(w, "hide_toggle:2,65,4");
            assertTrue(MelroFen.HIDING.isHidden(w.host.player.m_20148_()));
            // A second toggle without coordinates unhides the player before the replacement
            // checks.
            send(w, "hide_toggle");
            w.run("/melrofen replacement apply");
            send(w, "replacement_spectate");
            // With only the local player on the server, spectate leaves the player in survival
            // even though replaced.
            assertEquals(GameType.SURVIVAL, w.host.player.gameMode());
            w.run("join Other", "/melrofen replacement clear");
            send(w, "replacement_spectate");
            // With a second player joined but the replacement cleared, the game mode still does
            // not change.
            assertEquals(GameType.SURVIVAL, w.host.player.gameMode());
            w.run("/melrofen replacement apply");
            assertTrue(send(w, "replacement_spectate").contains("[game mode] Player: spectator"));
            assertEquals(GameType.SPECTATOR, w.host.player.gameMode());
        }
    }
}
