/*
 * Each test overwrites melrofen.json in the config dir, calls ConfigManager.load and checks the
 * result and the rewritten file. The file's bytes are saved before each test and restored after
 * it, and ConfigManager's private static config field is reset to MelroFen.CONFIG, so later tests
 * see the shared config again.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.config.ConfigManager;
import com.melrofen.config.ModConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigRulesTest {
    private TestWorld world;
    private Path path;
    private byte[] before;

    @BeforeEach
    void open() throws Exception {
        world = new TestWorld();
        path = FMLPaths.CONFIGDIR.get().resolve("melrofen.json");
        // Snapshot of the file as the test world left it; restore writes these bytes back.
        before = Files.readAllBytes(path);
    }

    @AfterEach
    void restore() throws Exception {
        Files.write(path, before);
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        // set with a null target writes the static field, putting back the instance the mod holds.
        config.set(null, MelroFen.CONFIG);
        world.close();
    }

    private ModConfig load(String json) throws Exception {
        Files.writeString(path, json);
        return ConfigManager.load();
    }

    private JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
    }

    @Test // at the first start a missing file gives defaults and is written with every section
    void missingFileGivesDefaults() throws Exception {
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        // Clears ConfigManager's static config before deleting the file, as on a first start.
        config.set(null, null);
        Files.delete(path);
        assertEquals(3, ConfigManager.load().homeDetection.registrationDelayMinutes);
        assertEquals(3, file().getAsJsonObject("homeDetection").get("registrationDelayMinutes").getAsInt());
        // The rewritten file has 8 top-level keys, one per section.
        assertEquals(8, file().size());
    }

    @Test // an empty or broken file falls back to defaults
    void emptyOrBrokenFileGivesDefaults() throws Exception {
        // Covers an empty file, a truncated object and a top-level array; each gives
        // observingThreshold 20 and registrationDelayMinutes 3.
        for (String bad : new String[] {"", "{\"danger\": {\"observingThreshold\": 5", "[1]"}) {
            ModConfig config = load(bad);
            assertEquals(20, config.danger.observingThreshold, bad);
            assertEquals(3, config.homeDetection.registrationDelayMinutes, bad);
        }
    }

    @Test // missing keys and sections come back with defaults, given values are kept, the file is rewritten
    void missingKeysRestored() throws Exception {
        ModConfig config = load("{\"danger\":{\"observingThreshold\":33},\"event\":{\"realBlockDamage\":true}}");
        assertEquals(33, config.danger.observingThreshold);
        // approachingThreshold 35 and suspicionPerSleep 8 come from defaults because the file
        // gives neither.
        assertEquals(35, config.danger.approachingThreshold);
        assertEquals(8, config.danger.suspicionPerSleep);
        assertTrue(config.event.realBlockDamage);
        assertTrue(config.event.requireNight && config.event.requireBedUse);
        assertEquals(3, config.homeDetection.registrationDelayMinutes);
        assertTrue(config.monster.ignoreAllDamage);
        JsonObject json = file();
        assertEquals(8, json.size());
        assertEquals(33, json.getAsJsonObject("danger").get("observingThreshold").getAsInt());
        assertEquals(90, json.getAsJsonObject("danger").get("finalEventThreshold").getAsInt());
        assertTrue(json.getAsJsonObject("event").get("requireBedUse").getAsBoolean());
    }

    @Test // a listed section given as null falls back to full defaults
    void nullSectionGivesDefaults() throws Exception {
        for (String section : new String[] {"danger", "event"}) {
            // registrationDelayMinutes is given as 7, yet 3 is expected, so a null section
            // discards the whole file and not just that section.
            ModConfig config = load("{\"homeDetection\":{\"registrationDelayMinutes\":7},\"" + section + "\":null}");
            assertNotNull(config.danger);
            assertNotNull(config.event);
            assertEquals(3, config.homeDetection.registrationDelayMinutes, section);
        }
    }
}
