/*
 * Keeps one shared ModConfig that is loaded from and saved as pretty-printed JSON to melrofen.json
 * in the Forge config directory. load parses the file and restores a fixed set of keys to their
 * defaults when the file lacks them. It then writes the result back, so the file on disk matches
 * what is in memory. get loads lazily on first use, and save writes whatever get returns. An IO or
 * parse failure is logged and replaced by a fresh ModConfig instead of being thrown.
 */
package com.melrofen.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.MelroFen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Reads and writes the config at config/melrofen.json. */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("melrofen.json");
    /**
     * Shared by load, get and save, and null until the first load.
     */
    private static ModConfig config;

    private ConfigManager() {}

    public static ModConfig load() {
        try {
            if (Files.exists(PATH)) {
                String content = Files.readString(PATH);
                config = GSON.fromJson(content, ModConfig.class);
                // The raw text is parsed a second time so applyMissingDefaults can see which keys
                // were really present; if the top-level JSON is not an object, getAsJsonObject
                // throws and the catch below falls back to defaults.
                applyMissingDefaults(JsonParser.parseString(content).getAsJsonObject());
            }
            // Covers both a missing file and a file whose JSON is literally null, so the write
            // below always has an object to serialise.
            if (config == null) config = new ModConfig();
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(config));
        } catch (IOException | RuntimeException e) {
            MelroFen.LOGGER.error("Failed to load config; using defaults", e);
            // This path writes nothing itself, so the defaults live only in memory until a later
            // save.
            config = new ModConfig();
        }
        return config;
    }

    public static ModConfig get() { return config == null ? load() : config; }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            // Going through get means a save before any load first runs load, which already writes
            // the file once.
            Files.writeString(PATH, GSON.toJson(get()));
        } catch (IOException | RuntimeException e) {
            MelroFen.LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Only the keys checked below are restored; an absent or non-object section counts as an empty
     * object, so every listed key in it takes its default.
     */
    private static void applyMissingDefaults(JsonObject json) {
        if (config == null) return;
        ModConfig defaults = new ModConfig();
        JsonObject home = json.has("homeDetection") && json.get("homeDetection").isJsonObject()
                ? json.getAsJsonObject("homeDetection") : new JsonObject();
        if (!home.has("registrationDelayMinutes")) {
            config.homeDetection.registrationDelayMinutes = defaults.homeDetection.registrationDelayMinutes;
        }
        JsonObject danger = json.has("danger") && json.get("danger").isJsonObject()
                ? json.getAsJsonObject("danger") : new JsonObject();
        if (!danger.has("suspicionPerSleep")) config.danger.suspicionPerSleep = defaults.danger.suspicionPerSleep;
        if (!danger.has("suspicionPerNight")) config.danger.suspicionPerNight = defaults.danger.suspicionPerNight;
        if (!danger.has("suspicionPerResidenceInterval")) {
            config.danger.suspicionPerResidenceInterval = defaults.danger.suspicionPerResidenceInterval;
        }
        if (!danger.has("observingThreshold")) config.danger.observingThreshold = defaults.danger.observingThreshold;
        if (!danger.has("approachingThreshold")) config.danger.approachingThreshold = defaults.danger.approachingThreshold;
        if (!danger.has("testingThreshold")) config.danger.testingThreshold = defaults.danger.testingThreshold;
        if (!danger.has("preBreachThreshold")) config.danger.preBreachThreshold = defaults.danger.preBreachThreshold;
        JsonObject event = json.has("event") && json.get("event").isJsonObject()
                ? json.getAsJsonObject("event") : new JsonObject();
        if (!event.has("requireNight")) config.event.requireNight = defaults.event.requireNight;
        if (!event.has("requireBedUse")) config.event.requireBedUse = defaults.event.requireBedUse;
    }
}
