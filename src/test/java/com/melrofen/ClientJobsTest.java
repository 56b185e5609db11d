/*
 * Drives the client side through host verbs (key presses, screen clicks, typing into config
 * fields, voice samples and screen renders) and checks both the printed output and the server
 * state they change. Actions sent from a screen or with MelroFenClient.send show their result in
 * the output of the next tick. Each test opens its own TestWorld and closes it on exit.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.client.MelroFenClient;
import com.melrofen.event.FinalEventState;
import com.melrofen.home.HomeData;

import java.nio.file.Files;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class ClientJobsTest {
    /** Job 13: K opens the debug screen only with debug on; its buttons and the Shift shortcut reach the server. */
    @Test
    void theDebugScreenSendsItsActions() {
        try (TestWorld world = new TestWorld()) {
            // With debug still off, K prints no DebugScreen.
            assertFalse(world.run("key debug").contains("[screen] DebugScreen"));
            assertTrue(world.run("/melrofen debug true", "tick 10", "key debug").contains("[screen] DebugScreen"));
            world.registerHome();
            // Danger switches the page to the danger section, and Next moves within it to the page
            // holding the Chat echo omen.
            String out = world.run("click Danger", "click Next", "screen");
            assertTrue(out.contains("Suspicion, danger stages and omens") && out.contains("[Omen - Chat echo]"), out);
            // The button "Suspicion 90" sends the action suspicion_set_90, which the server
            // reports and applies.
            assertTrue(world.run("click Previous", "click Suspicion 90", "tick 1").contains("Executed: suspicion_set_90"));
            assertEquals(90, world.home().suspicionValue);
            // Shift with K skips the screen and sends event_next directly.
            assertTrue(world.run("key debug shift", "tick 1").contains("Executed: event_next"));
        }
    }

    /** Job 14: with debug on the HUD shows the home and the overlay its bounds and entrances; debug off clears them. */
    @Test
    void theDebugHudAndOverlayFollowTheDebugSwitch() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            String shown = world.run("/melrofen debug true", "tick 10", "screen");
            // The second box, 3 65 0 to 4 66 1, surrounds the door at (3, 65, 0) and the block
            // above it.
            assertTrue(shown.contains("Home State: REGISTERED") && shown.contains("[box] 1 65 1 - 6 68 6") && shown.contains("[box] 3 65 0 - 4 66 1"), shown);
            String cleared = world.run("/melrofen debug false", "tick 10", "screen");
            assertFalse(cleared.contains("Home State") || cleared.contains("[box]"), cleared);
        }
    }

    /** Job 15: the config screen refuses bad fields, and Save writes the file and the server confirms. */
    @Test
    void theConfigScreenChecksSavesAndSends() throws Exception {
        try (TestWorld world = new TestWorld()) {
            // Field 1 takes "abc" and Save refuses it; later asserts show field 1 is
            // registrationDelayMinutes.
            world.run("config", "type 1 abc", "click Save");
            assertTrue(world.run("screen").contains("must be a whole number"));
            // Field 1 at 5 is valid, but field 5 at 50 breaks the threshold order. Field 5 at 30
            // passes, so the next threshold up lies between 30 and 50.
            world.run("type 1 5", "type 5 50", "click Save");
            assertTrue(world.run("screen").contains("Thresholds must not decrease"));
            world.run("type 5 30");
            assertTrue(world.run("click Save", "tick 1").contains("MelroFen settings saved."));
            JsonObject saved = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("melrofen.json"))).getAsJsonObject();
            assertEquals(5, saved.getAsJsonObject("homeDetection").get("registrationDelayMinutes").getAsInt());
            assertEquals(30, MelroFen.CONFIG.danger.observingThreshold);
        }
    }

    /** Job 16: speaking while hidden in the search raises suspicion, alerts the monster and ends in the jumpscare. */
    @Test
    void speakingWhileHiddenExposesThePlayer() throws InterruptedException {
        try (TestWorld world = new TestWorld()) {
            HomeData home = world.readyForTheEvent();
            world.run("/melrofen debug true", "/melrofen event start");
            MelroFenClient.send("event_state_SEARCH");
            // The quiet sample at 0.02 leaves suspicion at 50; the loud one at 0.7, sent 400 ms
            // later, adds 3 for 53.
            world.run("tick 1", "/melrofen hide enter", "/melrofen suspicion set 50", "voice 0.02 800");
            assertEquals(50, home.suspicionValue);
            Thread.sleep(400);
            world.run("voice 0.7 800");
            assertEquals(53, home.suspicionValue);
            assertTrue(MelroFen.MONSTERS.debugStatus(world.host.player).startsWith("VOICE_DETECTED"));
            world.run("tick 40");
            assertEquals(FinalEventState.JUMPSCARE, home.eventState);
            // By the jumpscare the primary bed's block satisfies m_60795_.
            assertTrue(world.host.server.m_129783_().m_8055_(home.primaryBedPosition.toBlockPos()).m_60795_());
        }
    }

    /** Job 18: the HUD shows the hide prompt, darkens a hidden view, and draws the black screen when jumpscares are off. */
    @Test
    void theHudShowsHidingAndTheNoJumpscareScreen() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            assertTrue(world.run("tp 2.5 65 2.5", "look 0 40", "tick 1", "screen").contains("Press Y to hide"));
            // The darkening fill spans the whole 427 by 240 screen at alpha 0x55.
            assertTrue(world.run("key hide", "tick 1", "screen").contains("[fill 0,0-427,240 #55000000]"));
            MelroFen.CONFIG.accessibility.enableJumpscare = false;
            world.run("/melrofen debug true", "tick 10");
            MelroFenClient.send("event_state_JUMPSCARE");
            String black = world.run("tick 1", "screen");
            assertTrue(black.contains("#ff000000") && black.contains("You have been replaced."), black);
            // After rejoin the new client no longer draws the opaque black fill.
            assertFalse(world.run("rejoin", "screen").contains("#ff000000"));
        }
    }
}
