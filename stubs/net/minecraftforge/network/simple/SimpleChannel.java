// Stand-in for Forge's SimpleChannel (net.minecraftforge.network.simple): every message is really encoded and decoded.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private final ResourceLocation name;
    private final Supplier<String> protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    private record Codec<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        // The discriminator is written as one byte, as Forge does.
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    /** Client-bound: each target player that has a client in this JVM receives it; a remote player gets only the encoding. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        byte[] wire = encode(message);
        for (ServerPlayer player : target.players()) {
            if (!player.hasClient()) continue;
            // Versions are checked on every send here, while Forge checks them once, at the
            // connection handshake.
            if (!clientAcceptedVersions.test(protocolVersion.get())) {
                LOGGER.warn("Client does not accept channel {} version {}; message dropped", name, protocolVersion.get());
                continue;
            }
            // Delivered at once on this thread through receive, where Forge writes the bytes to
            // each player's network connection.
            receive(wire, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Server-bound: arrives at the integrated server with the local player's server twin as sender. */
    public <MSG> void sendToServer(MSG message) {
        byte[] wire = encode(message);
        Minecraft client = Minecraft.m_91087_();
        ServerPlayer sender = client == null ? null : client.serverPlayer();
        if (sender == null) {
            LOGGER.warn("No connection to a server; message on channel {} dropped", name);
            return;
        }
        // As in send, the version is checked per message rather than at Forge's handshake.
        if (!serverAcceptedVersions.test(protocolVersion.get())) {
            LOGGER.warn("Server does not accept channel {} version {}; message dropped", name, protocolVersion.get());
            return;
        }
        // Goes straight to receive in this JVM, where Forge sends it over the client's connection
        // to the server.
        receive(wire, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        Codec<MSG> codec = (Codec<MSG>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(codec.index());
        codec.encoder().accept(message, buf);
        byte[] wire = new byte[buf.readableBytes()];
        buf.readBytes(wire);
        return wire;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(byte[] wire, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(wire));
        int index = buf.readUnsignedByte();
        Codec<MSG> codec = (Codec<MSG>) byIndex.get(index);
        if (codec == null) {
            LOGGER.error("Unknown message index {} on channel {}; dropped", index, name);
            return;
        }
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            LOGGER.error("Message {} received going {} but registered for {}; dropped", codec.type().getSimpleName(), direction, codec.direction().get());
            return;
        }
        MSG message = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs synchronously on the caller's thread, unlike Forge, which calls it on
        // its network thread.
        codec.handler().accept(message, () -> context);
        if (!context.getPacketHandled()) {
            LOGGER.warn("Message {} on channel {} was not marked handled", codec.type().getSimpleName(), name);
        }
    }
}
