package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.client.gui.FakeWhitelistScreen;
import com.melrofen.client.gui.ReplacementEndingScreen;
import com.melrofen.danger.DangerStage;
import com.melrofen.entity.ReplacementEntity;
import com.melrofen.event.FinalEventState;
import com.melrofen.home.HomeData;
import com.melrofen.home.HomeStatus;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class ServerJobsTest {
    /** Job 2: a night's sleep in the house makes a candidate, kept for the delay it becomes home #1; a bed in the open does nothing. */
    @Test
    void sleepingInTheHouseRegistersItAndTheOpenIsRefused() {
        try (TestWorld world = new TestWorld()) {
            world.run("time 13000", "sleep");
            assertTrue(world.data().candidates.containsKey(world.host.player.m_20148_()));
            assertTrue(world.run("/melrofen home inspect").endsWith("Home: NONE"));
            assertTrue(world.run("tick 3700", "/melrofen home inspect").contains("Home 1 state=REGISTERED"));
        }
        try (TestWorld world = new TestWorld()) {
            world.run("set 10 64 10 red_bed[facing=north,part=head]", "set 10 64 11 red_bed[facing=north,part=foot]",
                    "tp 10.5 64 9.5", "time 13000", "sleep", "tick 20");
            assertTrue(world.data().candidates.isEmpty());
            assertNull(world.home());
        }
    }

    /** Job 3: a broken bed starts the grace period, past both grace limits the player is between homes, and a bed back ends it. */
    @Test
    void aBrokenBedStartsTheGraceThenBetweenHomes() {
        try (TestWorld world = new TestWorld()) {
            MelroFen.CONFIG.bedHandling.missingBedGraceMinutes = 1;
            MelroFen.CONFIG.bedHandling.missingBedGraceDays = 1;
            HomeData home = world.registerHome();
            world.run("break 2 65 4", "tick 100");
            assertEquals(HomeStatus.BED_MISSING_GRACE, home.status);
            world.run("tick 1300");
            assertEquals(HomeStatus.BED_MISSING_GRACE, home.status);
            world.run("time 24000", "tick 100");
            assertEquals(HomeStatus.BETWEEN_HOMES, home.status);
            world.run("set 2 65 4 red_bed[facing=north,part=head]", "set 2 65 5 red_bed[facing=north,part=foot]", "tick 100");
            assertEquals(HomeStatus.REGISTERED, home.status);
        }
    }

    /** Job 4: staying at home at night raises suspicion, moves the stage and haunts the player. */
    @Test
    void stayingAtHomeRaisesSuspicionAndHaunts() {
        try (TestWorld world = new TestWorld()) {
            HomeData home = world.registerHome();
            String out = world.run("/melrofen suspicion set 50", "time 14000", "tick 200");
            assertEquals(56, home.suspicionValue);
            assertEquals(DangerStage.TESTING, home.dangerStage);
            assertTrue(MelroFen.MONSTERS.get(world.host.player).isPresent() || out.contains("[sound]"), out);
        }
    }

    /** Job 5: plain chat lines are kept and come back in a haunting; commands are not kept. */
    @Test
    void chatLinesComeBackInAHaunting() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            world.run("/melrofen debug true", "chat I left the door open", "chat /tp somewhere");
            assertEquals(1, world.data().chatMemories.get(world.host.player.m_20148_()).size());
            com.melrofen.client.MelroFenClient.send("haunt_chat");
            assertTrue(world.run("tick 1").contains("<Player> I left the door open"));
        }
    }

    /** Job 6: the bed used at night at the threshold starts the event; unhidden it ends in the jumpscare, then REPLACED and the ending. */
    @Test
    void theFinalEventRunsToReplacedAndTheEnding() {
        try (TestWorld world = new TestWorld()) {
            HomeData home = world.readyForTheEvent();
            assertTrue(world.run("use 2 65 4").contains("Something is outside"));
            assertEquals(FinalEventState.SLEEP_BLOCKED, home.eventState);
            assertTrue(world.run("tick 300").contains("attack_wooden_door"));
            world.run("tick 320");
            assertEquals(FinalEventState.REPLACED, home.eventState);
            assertTrue(world.data().replacedPlayers.contains(world.host.player.m_20148_()));
            assertTrue(world.host.client.f_91080_ instanceof ReplacementEndingScreen);
            assertTrue(world.run("tick 100").contains("[game] closed"));
            assertFalse(world.host.server.isRunning());
        }
    }

    /** Job 7: hiding in the bed at the hide prompt, actions are refused; leaving after the monster's departure is survival. */
    @Test
    void hidingSurvivesTheEventAndBlocksActions() {
        try (TestWorld world = new TestWorld()) {
            HomeData home = world.readyForTheEvent();
            world.run("use 2 65 4", "tick 560", "tp 2.5 65 2.5", "look 0 40", "key hide", "tick 1");
            assertTrue(MelroFen.HIDING.isHidden(world.host.player.m_20148_()));
            assertEquals(FinalEventState.BREACH, home.eventState);
            world.run("break 0 65 2", "attack");
            assertFalse(world.host.server.m_129783_().m_8055_(new net.minecraft.core.BlockPos(0, 65, 2)).m_60795_());
            world.run("tick 2500");
            assertEquals(FinalEventState.IDLE, home.eventState);
            assertTrue(home.suspicionValue < 90);
            assertFalse(MelroFen.HIDING.isHidden(world.host.player.m_20148_()));
        }
    }

    /** Job 8: the monster takes each commanded state, cannot be hurt, and is removed. */
    @Test
    void theMonsterFollowsCommandsAndCannotBeHurt() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            world.run("/melrofen monster spawn", "tick 5");
            ReplacementEntity monster = MelroFen.MONSTERS.get(world.host.player).orElseThrow();
            assertTrue(world.run("attack").contains("was not hurt"));
            world.run("/melrofen monster search", "tick 40");
            assertTrue(MelroFen.MONSTERS.debugStatus(world.host.player).startsWith("SEARCHING"));
            world.run("/melrofen monster checkbed");
            assertTrue(MelroFen.MONSTERS.debugStatus(world.host.player).startsWith("CHECKING_BED"));
            world.run("/melrofen monster leave");
            assertTrue(MelroFen.MONSTERS.debugStatus(world.host.player).startsWith("LEAVING"));
            world.run("/melrofen monster remove");
            assertTrue(monster.m_213877_());
            assertEquals("NONE", MelroFen.MONSTERS.debugStatus(world.host.player));
        }
    }

    /** Job 9: a hostile mob near the home is silenced and frozen during the event, a new one is kept out, and the first is restored after. */
    @Test
    void hostileMobsAreSuppressedDuringTheEvent() {
        try (TestWorld world = new TestWorld()) {
            world.readyForTheEvent();
            world.run("spawn 3 64 43");
            Monster zombie = world.host.server.m_129783_().entities().stream()
                    .filter(entity -> entity instanceof Monster && !(entity instanceof ReplacementEntity))
                    .map(Monster.class::cast).findFirst().orElseThrow();
            world.run("use 2 65 4");
            assertTrue(zombie.m_20067_() && zombie.m_21525_());
            assertTrue(world.run("spawn 3 64 40").contains("kept out"));
            world.run("/melrofen event stop");
            assertFalse(zombie.m_20067_() || zombie.m_21525_());
        }
    }

    /** Job 10: a replaced player in multiplayer is a spectator and sees the fake whitelist screen on every rejoin. */
    @Test
    void aReplacedPlayerRejoinsAsASpectatorBehindTheWhitelistScreen() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            world.run("/melrofen replacement apply", "join Bob", "rejoin");
            assertEquals(GameType.SPECTATOR, world.host.player.gameMode());
            assertTrue(world.host.client.f_91080_ instanceof FakeWhitelistScreen);
            assertTrue(world.run("rejoin").contains("[screen] FakeWhitelistScreen"));
        }
    }

    /** Job 11: a respawn ends the event, leaves hiding and removes the monster; stopping the server removes it too. */
    @Test
    void respawnAndStopCleanUp() {
        try (TestWorld world = new TestWorld()) {
            HomeData home = world.readyForTheEvent();
            world.run("/melrofen event start", "/melrofen hide enter", "/melrofen monster spawn");
            assertTrue(MelroFen.HIDING.isHidden(world.host.player.m_20148_()));
            world.run("respawn");
            assertFalse(home.isFinalEventActive || MelroFen.HIDING.isHidden(world.host.player.m_20148_()));
            assertTrue(MelroFen.MONSTERS.get(world.host.player).isEmpty());
            world.run("/melrofen monster spawn");
            ReplacementEntity monster = MelroFen.MONSTERS.get(world.host.player).orElseThrow();
            world.run("quit");
            assertTrue(monster.m_213877_());
        }
    }

    /** Job 12: each /melrofen command answers; debug can be switched on and off. */
    @Test
    void theCommandsAnswer() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            String out = world.run("/melrofen debug true", "/melrofen stage set 3", "/melrofen suspicion set 40", "/melrofen event start",
                    "/melrofen event next", "/melrofen event previous", "/melrofen event stop", "/melrofen monster spawn",
                    "/melrofen home bedmissing", "/melrofen home inspect", "/melrofen home abandon", "/melrofen debug false");
            for (String line : new String[] {"MelroFen debug: true", "Danger stage set to 3", "Suspicion set to 40", "Event action executed: start",
                    "Event action executed: next", "Event action executed: previous", "Event action executed: stop", "Monster action executed: spawn",
                    "state=BED_MISSING_GRACE", "MelroFen debug: false"}) {
                assertTrue(out.contains(line), line);
            }
            assertTrue(world.home().isAbandoned);
            world.run("/melrofen home clear");
            assertNull(world.home());
        }
    }

    /** Job 17: the second run of the example still knows the home, its suspicion, the debug player, the chat lines and the replaced player. */
    @Test
    void aSecondRunReadsTheWorldBack() {
        Path gameDir = Path.of("games", "two-runs-" + System.nanoTime());
        try (TestWorld world = new TestWorld(gameDir)) {
            world.registerHome();
            world.run("/melrofen suspicion set 42", "/melrofen debug true", "chat first line", "chat second line",
                    "/melrofen replacement apply");
        }
        try (TestWorld world = new TestWorld(gameDir)) {
            String inspect = world.run("/melrofen home inspect");
            assertTrue(inspect.contains("Home 1 state=REGISTERED") && inspect.contains("suspicion=42"), inspect);
            UUID player = world.host.player.m_20148_();
            assertTrue(world.data().replacedPlayers.contains(player));
            assertTrue(world.data().debugEnabled.contains(player));
            assertEquals(List.of("first line", "second line"), List.copyOf(world.data().chatMemories.get(player)));
            assertEquals(2, world.data().nextHomeId);
        }
    }
}
