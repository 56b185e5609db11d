/*
 * Checks how WorldData copes with saved JSON that is broken, null, missing or out of range. read
 * starts a fresh server in its own game dir and writes a tag whose "json" entry holds the given
 * text. It then loads WorldData.get with System.err captured into log, so each test checks both
 * the loaded fields and what was reported.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.*;

import com.melrofen.persistence.WorldData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class WorldDataRulesTest {
    /**
     * One random player UUID, used as the key of the saved home and chat entries.
     */
    private static final String ID = UUID.randomUUID().toString();
    private String log = "";

    private WorldData read(String json) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of("games", "wd-" + System.nanoTime()), true);
        Path file = server.m_129783_().m_8895_().file("melrofen_world_data");
        CompoundTag tag = new CompoundTag();
        // With null json the tag has no "json" entry at all, which is the case of a data file
        // holding nothing.
        if (json != null) tag.m_128359_("json", json);
        Files.createDirectories(file.getParent());
        Files.writeString(file, tag.toJson());
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stderr is swapped so that log holds what loading prints; the finally block restores it
        // even if get throws.
        System.setErr(new PrintStream(out, true));
        try {
            return WorldData.get(server.m_129783_());
        } finally {
            System.setErr(err);
            log = out.toString();
        }
    }

    @Test // a json string that does not parse gives empty data and is logged; entries copied before a failure are kept
    void badJsonIsLoggedNotThrown() throws Exception {
        // The text breaks off mid-array, so nothing is read and nextHomeId stays at its default 1,
        // not the saved 4.
        WorldData data = read("{\"nextHomeId\": 4, \"homes\": [");
        assertTrue(data.homes.isEmpty());
        assertEquals(1, data.nextHomeId);
        assertTrue(log.contains("Could not read saved mod data"), log);
        data = read("{\"nextHomeId\":5,\"homes\":{\"" + ID + "\":{\"homeId\":4}},\"chatMemories\":{\"" + ID + "\":null}}");
        assertEquals(5, data.nextHomeId);
        assertEquals(4, data.homes.get(UUID.fromString(ID)).homeId);
        assertTrue(data.chatMemories.isEmpty());
        assertTrue(log.contains("Could not read saved mod data"), log);
        for (String empty : new String[] {null, "null"}) {
            data = read(empty);
            assertTrue(data.homes.isEmpty() && data.candidates.isEmpty() && data.debugEnabled.isEmpty());
            assertEquals(1, data.nextHomeId);
            assertEquals("", log);
        }
    }

    @Test // a saved nextHomeId of 0 or below resumes at 1
    void nextHomeIdClamped() throws Exception {
        assertEquals(1, read("{\"nextHomeId\":0}").nextHomeId);
        assertEquals(1, read("{\"nextHomeId\":-4}").nextHomeId);
    }
}
