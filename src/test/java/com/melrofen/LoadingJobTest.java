/*
 * Checks that creating a TestWorld runs the mod's loading: melrofen.json is written to the Forge
 * config directory with all eight sections, and the melrofen commands are registered.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class LoadingJobTest {
    /** Job 1: the mod's constructor on the host writes the config with every section and registers its commands. */
    @Test
    void loadingWritesTheConfigAndRegistersTheCommands() throws Exception {
        try (TestWorld world = new TestWorld()) {
            JsonObject config = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("melrofen.json"))).getAsJsonObject();
            for (String section : new String[] {"homeDetection", "bedHandling", "danger", "event", "monster", "voiceChat", "debug", "accessibility"}) {
                assertTrue(config.has(section), section);
            }
            // Only the last output line is compared; with no home registered, inspect reports
            // NONE.
            assertEquals("[chat] Home: NONE", world.run("/melrofen home inspect").lines().reduce((a, b) -> b).orElseThrow());
        }
    }
}
