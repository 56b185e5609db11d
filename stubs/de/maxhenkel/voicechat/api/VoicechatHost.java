// Stand-in for the Simple Voice Chat mod's server side (host glue, not part of its API): loads the plugin and plays a microphone.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Host glue for voice chat. {@link #start} finds and loads the mod's plugin, {@link #speak} turns a
 * spoken sound into Opus frames as a client microphone would and hands each one to the plugin, and
 * {@link #stop} tells the plugin the voice server stopped.
 */
public class VoicechatHost {
    private static final String PLUGIN_ROOT = "com/melrofen/";
    private static final int SAMPLE_RATE = 48_000;
    private static final int FRAME_SAMPLES = 960;
    private static final int FRAME_MILLIS = 20;
    private static final int TICK_MILLIS = 50;
    private static final double TONE_HZ = 220.0D;

    private final VoicechatApi api = new VoicechatApi();
    private final EventRegistration registration = new EventRegistration();
    private final List<VoicechatPlugin> plugins = new ArrayList<>();
    private MinecraftServer server;

    /** Loads every class under com/melrofen/ marked @ForgeVoicechatPlugin, then initialises it and lets it register its events. */
    public void start(MinecraftServer server) {
        this.server = server;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = VoicechatHost.class.getClassLoader();
        }
        for (String name : findClassNames(loader)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (!type.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                continue;
            }
            VoicechatPlugin plugin;
            try {
                plugin = (VoicechatPlugin) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create voice chat plugin " + name, e);
            }
            plugin.initialize(api);
            plugin.registerEvents(registration);
            plugins.add(plugin);
        }
    }

    /**
     * The player speaks for the given time: a sine tone whose amplitude is the level (0..1), 48 kHz
     * mono, cut into 20 ms frames, each Opus-encoded and posted as a MicrophonePacketEvent from the
     * player's connection. Frames are sent at the pace a microphone sends them (one every 20 ms of
     * real time), and the server keeps running meanwhile: it ticks once every 50 ms of speech.
     */
    public void speak(ServerPlayer player, double level0to1, int milliseconds) {
        OpusEncoder encoder;
        try {
            encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalStateException("Could not create the Opus encoder", e);
        }
        VoicechatConnection connection = new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(player));
        double amplitude = Math.max(0.0D, Math.min(1.0D, level0to1)) * Short.MAX_VALUE;
        int frames = Math.max(0, milliseconds) / FRAME_MILLIS;
        long startNanos = 0L;
        int ticksDone = 0;
        long sample = 0;
        for (int frame = 0; frame < frames; frame++) {
            if (frame > 0) {
                waitUntil(startNanos + frame * FRAME_MILLIS * 1_000_000L);
            }
            short[] pcm = new short[FRAME_SAMPLES];
            for (int i = 0; i < FRAME_SAMPLES; i++, sample++) {
                pcm[i] = (short) Math.round(amplitude * Math.sin(2.0D * Math.PI * TONE_HZ * sample / SAMPLE_RATE));
            }
            byte[] buffer = new byte[1275];
            int length;
            try {
                length = encoder.encode(pcm, 0, FRAME_SAMPLES, buffer, 0, buffer.length);
            } catch (OpusException e) {
                throw new IllegalStateException("Could not encode the voice frame", e);
            }
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            registration.post(new MicrophonePacketEvent(connection, new MicrophonePacket(data)));
            if (frame == 0) {
                // Later frames keep 20 ms steps from the moment the first one went out.
                startNanos = System.nanoTime();
            }
            int spokenMillis = (frame + 1) * FRAME_MILLIS;
            while (server != null && (ticksDone + 1) * TICK_MILLIS <= spokenMillis) {
                server.tickServer();
                ticksDone++;
            }
        }
        if (frames > 0) {
            waitUntil(startNanos + frames * FRAME_MILLIS * 1_000_000L);
        }
    }

    /** The voice server stops: posts VoicechatServerStoppedEvent to the plugins. */
    public void stop() {
        registration.post(new VoicechatServerStoppedEvent());
        server = null;
    }

    private static void waitUntil(long nanos) {
        long left = nanos - System.nanoTime();
        while (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            left = nanos - System.nanoTime();
        }
    }

    /** Names of the .class files under com/melrofen/ in the loader's directories and jars. */
    private static Set<String> findClassNames(ClassLoader loader) {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(PLUGIN_ROOT);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path dir = Paths.get(root.toURI());
                    Path base = dir.getParent().getParent();
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(file -> file.toString().endsWith(".class"))
                                .forEach(file -> names.add(className(base.relativize(file).toString().replace(File.separatorChar, '/'))));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(PLUGIN_ROOT) && entry.endsWith(".class")) {
                            names.add(className(entry));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the classpath for voice chat plugins", e);
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
