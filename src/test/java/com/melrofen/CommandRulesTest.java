/*
 * Checks the melrofen command's guards. Rejected input leaves home state as it was. On a
 * multiplayer server, a player without operator level is refused until an operator has put his
 * UUID in debugEnabled.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.*;

import com.melrofen.persistence.WorldData;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.HostOut;

class CommandRulesTest {
    @Test // an unknown subcommand, or a suspicion or stage out of the declared range, shows an error and runs nothing
    void badInputRunsNothing() {
        try (TestWorld world = new TestWorld()) {
            world.registerHome();
            // Sets a known baseline of suspicion 10 and stage 1, so the asserts after the loop can
            // prove that no bad command changed them.
            world.run("/melrofen suspicion set 10", "/melrofen stage set 1");
            int suspicion = world.home().suspicionValue;
            for (String bad : new String[] {"/melrofen nope", "/melrofen suspicion set 101", "/melrofen suspicion set -1",
                    "/melrofen stage set 6"}) {
                String out = world.run(bad);
                assertTrue(out.contains("[error]"), bad + " -> " + out);
                // None of the success markers (set to, debug: or Home) may appear beside the
                // error.
                assertFalse(out.contains("set to") || out.contains("debug:") || out.contains("Home "), bad + " -> " + out);
            }
            assertEquals(suspicion, world.home().suspicionValue);
            assertEquals(1, world.home().dangerStage.ordinal());
        }
    }

    @Test // on a multiplayer server a non-operator outside debugEnabled is refused; an operator turns debug on, which lets him in
    void permissionOnMultiplayerServer() {
        try (TestWorld world = new TestWorld()) {
            // A second server whose constructor gets false, where ExampleHost passes true; a
            // nanoTime folder keeps each run's world separate.
            MinecraftServer server = new MinecraftServer(Path.of("games", "mp-" + System.nanoTime()), false);
            server.start();
            ServerPlayer bob = server.logIn("Bob", false);
            WorldData data = WorldData.get(server.m_129783_());
            HostOut.clear();
            server.runCommand(bob, "melrofen home inspect");
            server.runCommand(bob, "melrofen debug true");
            // Both commands are refused while Bob has level 0, and debugEnabled stays empty.
            assertEquals(2, HostOut.lines().stream().filter(l -> l.startsWith("[to Bob] [error]")).count(), HostOut.lines().toString());
            assertFalse(HostOut.lines().toString().contains("Home: NONE"));
            assertTrue(data.debugEnabled.isEmpty());
            bob.setPermissionLevel(2);
            HostOut.clear();
            server.runCommand(bob, "melrofen debug true");
            assertEquals("[to Bob] [chat] MelroFen debug: true", String.join("|", HostOut.lines()));
            assertTrue(data.debugEnabled.contains(bob.m_20148_()));
            bob.setPermissionLevel(0);
            HostOut.clear();
            // Back at level 0, inspect is now allowed because debugEnabled holds Bob's UUID.
            server.runCommand(bob, "melrofen home inspect");
            assertEquals("[to Bob] [chat] Home: NONE", String.join("|", HostOut.lines()));
            server.stop();
        }
    }
}
