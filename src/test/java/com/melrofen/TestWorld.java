package com.melrofen;

import com.melrofen.config.ModConfig;
import com.melrofen.home.HomeData;
import com.melrofen.persistence.WorldData;

import example.ExampleHost;

import java.nio.file.Path;

import standin.HostOut;

/**
 * A fresh world of the example (the mod loaded once per JVM, as Forge would), driven by the example's verbs.
 * Every test world starts with the default config and the house of the example, the player inside it.
 */
public final class TestWorld implements AutoCloseable {
    private static int worlds;
    public final ExampleHost host;

    public TestWorld() {
        this(Path.of("games", "world" + ++worlds + "-" + System.nanoTime()));
    }

    /** A world in this game dir: a second TestWorld on the same dir is the example's second run. */
    public TestWorld(Path gameDir) {
        HostOut.echo = false;
        host = ExampleHost.start(gameDir);
        resetConfig();
        HostOut.clear();
    }

    /** Runs the lines as typed into the example and returns what they printed. */
    public String run(String... lines) {
        HostOut.clear();
        for (String line : lines) host.run(line);
        return String.join("\n", HostOut.lines());
    }

    public WorldData data() {
        return WorldData.get(host.server.m_129783_());
    }

    public HomeData home() {
        return data().homes.get(host.player.m_20148_());
    }

    /** Registers the house as the player's home at once, as `/melrofen home register` does. */
    public HomeData registerHome() {
        run("/melrofen home register", "tick 2");
        return home();
    }

    public static void resetConfig() {
        ModConfig defaults = new ModConfig();
        ModConfig config = MelroFen.CONFIG;
        config.homeDetection = defaults.homeDetection;
        config.bedHandling = defaults.bedHandling;
        config.danger = defaults.danger;
        config.event = defaults.event;
        config.monster = defaults.monster;
        config.voiceChat = defaults.voiceChat;
        config.debug = defaults.debug;
        config.accessibility = defaults.accessibility;
    }

    /** Registers the house, sets suspicion at the final threshold and the time to night: using the bed now starts the event. */
    public HomeData readyForTheEvent() {
        registerHome();
        run("/melrofen suspicion set 90", "time 14000");
        return home();
    }

    @Override
    public void close() {
        host.quit();
    }
}
