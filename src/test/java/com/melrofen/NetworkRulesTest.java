/*
 * Tests the mod's networking. The CONFIG_UPDATE packet sends nine numbers and three flags from
 * client to server, where they are clamped, kept in order, checked for permission and saved. Other
 * tests cover payload delivery through ForgeNetwork in both directions and the length check in its
 * private readData.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.melrofen.config.ModConfig;
import com.melrofen.forge.ForgeNetwork;
import com.melrofen.forge.compat.ClientPlayNetworking;
import com.melrofen.network.ModPackets;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class NetworkRulesTest {
    /**
     * v needs at least 12 entries in packet order: nine written with m_130130_, then three
     * booleans, with any nonzero value being true. The tick lets the server handle the packet, and
     * its output is returned.
     */
    private static String send(TestWorld world, int... v) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (int i = 0; i < 9; i++) buf.m_130130_(v[i]);
        for (int i = 9; i < 12; i++) buf.writeBoolean(v[i] != 0);
        ClientPlayNetworking.send(ModPackets.CONFIG_UPDATE, buf);
        return world.run("tick 1");
    }

    @Test // CONFIG_UPDATE: values clamped, thresholds kept in order, saved, then confirmed
    void configUpdateClampsAndSaves() throws Exception {
        try (TestWorld world = new TestWorld()) {
            // Out-of-range values are clamped: 99 to 30, -5 to 0, 150 to 100. Thresholds 40, 20,
            // 200, 50, 0 become 40, 40, 100, 100, 100, since each is capped at 100 and raised to
            // at least the one before it.
            assertTrue(send(world, 99, -5, 150, 7, 40, 20, 200, 50, 0, 0, 0, 0).contains("[chat] MelroFen settings saved."));
            ModConfig c = MelroFen.CONFIG;
            assertEquals(30, c.homeDetection.registrationDelayMinutes);
            assertEquals(List.of(0, 100, 7), List.of(c.danger.suspicionPerResidenceInterval, c.danger.suspicionPerSleep, c.danger.suspicionPerNight));
            assertEquals(List.of(40, 40, 100, 100, 100), List.of(c.danger.observingThreshold, c.danger.approachingThreshold,
                    c.danger.testingThreshold, c.danger.preBreachThreshold, c.danger.finalEventThreshold));
            assertFalse(c.event.requireNight || c.event.requireBedUse || c.event.requireTargetAlone);
            // The saved file holds the clamped value, not the 99 that was sent.
            String file = Files.readString(FMLPaths.CONFIGDIR.get().resolve("melrofen.json"));
            assertEquals(30, JsonParser.parseString(file).getAsJsonObject().getAsJsonObject("homeDetection").get("registrationDelayMinutes").getAsInt());
            // A delay of 0 is raised to 1 and -9 to 0; thresholds already in order pass unchanged,
            // and nonzero flags set all three requirements.
            send(world, 0, 0, 0, 0, -9, 30, 60, 80, 95, 1, 1, 1);
            assertEquals(1, c.homeDetection.registrationDelayMinutes);
            assertEquals(List.of(0, 30, 60, 80, 95), List.of(c.danger.observingThreshold, c.danger.approachingThreshold,
                    c.danger.testingThreshold, c.danger.preBreachThreshold, c.danger.finalEventThreshold));
            assertTrue(c.event.requireNight && c.event.requireBedUse && c.event.requireTargetAlone);
        }
    }

    @Test // CONFIG_UPDATE in multiplayer: refused below permission level 2, nothing changed or saved; level 2 accepted
    void configUpdateNeedsPermissionInMultiplayer() throws Exception {
        try (TestWorld world = new TestWorld()) {
            // A second player makes the game multiplayer, where the permission check applies.
            world.run("join Bob");
            world.host.player.setPermissionLevel(1);
            String file = Files.readString(FMLPaths.CONFIGDIR.get().resolve("melrofen.json"));
            String out = send(world, 10, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0);
            assertTrue(out.contains("[chat] You do not have permission to change MelroFen settings."), out);
            assertFalse(out.contains("saved"));
            assertEquals(3, MelroFen.CONFIG.homeDetection.registrationDelayMinutes);
            // After the refusal the config keeps its value of 3 and the file stays byte for byte
            // the same.
            assertEquals(file, Files.readString(FMLPaths.CONFIGDIR.get().resolve("melrofen.json")));
            world.host.player.setPermissionLevel(2);
            assertTrue(send(world, 10, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0).contains("saved"));
            assertEquals(10, MelroFen.CONFIG.homeDetection.registrationDelayMinutes);
        }
    }

    @Test // a client-bound payload arrives intact (the readable bytes only, the sender's buffer untouched); unknown ids are dropped
    void payloadCrossesTheChannel() {
        try (TestWorld world = new TestWorld()) {
            List<byte[]> got = new ArrayList<>();
            ResourceLocation id = new ResourceLocation("melrofen", "test_echo");
            ClientPlayNetworking.registerGlobalReceiver(id, (client, listener, buf, sender) -> {
                // Copies only the readable bytes, so the receiver sees what was readable when the
                // payload was sent.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                got.add(bytes);
            });
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeByte(99);
            buf.m_130130_(300);
            buf.m_130072_("héllo", 32);
            buf.writeBytes(new byte[] {0, -1, 127});
            // Consuming the leading 99 leaves the varint 300, the string and the three bytes
            // readable, and only those may arrive.
            buf.readUnsignedByte();
            ForgeNetwork.sendToClient(world.host.player, id, buf);
            assertEquals(1, got.size());
            FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(got.get(0)));
            assertEquals(300, in.m_130242_());
            assertEquals("héllo", in.m_130136_(32));
            byte[] rest = new byte[in.readableBytes()];
            in.readBytes(rest);
            assertArrayEquals(new byte[] {0, -1, 127}, rest);
            // Sending did not move the caller's reader index past the byte read earlier.
            assertEquals(1, buf.readerIndex());
            // An id without a receiver is dropped in either direction, and nothing reaches the
            // registered receiver.
            ResourceLocation unknown = new ResourceLocation("melrofen", "nobody");
            ForgeNetwork.sendToClient(world.host.player, unknown, buf);
            ForgeNetwork.sendToServer(unknown, buf);
            assertEquals(1, got.size());
        }
    }

    @Test // readData refuses a negative length and one longer than the readable bytes
    void payloadLengthChecked() throws Exception {
        // readData is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method read = ForgeNetwork.class.getDeclaredMethod("readData", FriendlyByteBuf.class);
        read.setAccessible(true);
        // A length prefix of 2 followed by two bytes returns exactly those bytes.
        FriendlyByteBuf ok = new FriendlyByteBuf(Unpooled.buffer()).m_130130_(2);
        ok.writeBytes(new byte[] {5, 6});
        assertArrayEquals(new byte[] {5, 6}, (byte[]) read.invoke(null, ok));
        // The lengths -1 and 10 each precede six bytes; both are rejected with a DecoderException,
        // which reflection wraps in an InvocationTargetException.
        for (int length : new int[] {-1, 10}) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer()).m_130130_(length);
            buf.writeBytes(new byte[6]);
            InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> read.invoke(null, buf));
            assertInstanceOf(DecoderException.class, e.getCause(), "" + length);
        }
    }
}
