/*
 * Carries id-tagged byte payloads both ways over one Forge SimpleChannel. A sender's readable
 * bytes are copied into a ServerPayload or ClientPayload, which is encoded as id, length and
 * bytes. On arrival the bytes are wrapped in a new buffer, and enqueueWork hands them to the
 * receiver registered for that id. Server receivers are kept here and client receivers in
 * ForgeClientNetwork. initialize registers both message types and must run before anything is
 * sent.
 */
package com.melrofen.forge;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ForgeNetwork {
	/**
	 * Both sides must report this same string, or the version check fails in either direction.
	 */
	private static final String PROTOCOL = "1";
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("melrofen", "main"),
		() -> PROTOCOL,
		clientVersion -> PROTOCOL.equals(clientVersion),
		serverVersion -> PROTOCOL.equals(serverVersion)
	);
	private static final Map<ResourceLocation, ServerReceiver> SERVER_RECEIVERS = new ConcurrentHashMap<>();
	/**
	 * Discriminators are given out in registration order: 0 for ServerPayload and 1 for
	 * ClientPayload. Both sides must register in the same order.
	 */
	private static int messageIndex;
	private static boolean initialized;

	private ForgeNetwork() {
	}

	/**
	 * The flag and the synchronized lock make repeated or concurrent calls register each message
	 * type only once.
	 */
	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		CHANNEL.registerMessage(messageIndex++, ServerPayload.class, ServerPayload::encode, ServerPayload::decode, ServerPayload::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(messageIndex++, ClientPayload.class, ClientPayload::encode, ClientPayload::decode, ClientPayload::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}

	public static void registerServerReceiver(ResourceLocation id, ServerReceiver receiver) {
		SERVER_RECEIVERS.put(id, receiver);
	}

	public static void registerClientReceiver(ResourceLocation id, ClientReceiver receiver) {
		// DistExecutor runs this only on the client, so ForgeClientNetwork, which uses the client
		// Minecraft class, is not loaded on a dedicated server.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ForgeClientNetwork.register(id, receiver));
	}

	public static void sendToClient(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buffer) {
		// The payload holds a copy of the bytes, so the caller's buffer can be reused or released
		// after this call returns.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientPayload(id, copyBytes(buffer)));
	}

	public static void sendToServer(ResourceLocation id, FriendlyByteBuf buffer) {
		CHANNEL.sendToServer(new ServerPayload(id, copyBytes(buffer)));
	}

	public static boolean canSendToServer() {
		return true;
	}

	private static byte[] copyBytes(FriendlyByteBuf buffer) {
		// getBytes reads from the reader index without moving it. For example, readerIndex 2 with
		// writerIndex 10 copies 8 bytes and leaves the caller's buffer unread.
		byte[] bytes = new byte[buffer.readableBytes()];
		buffer.getBytes(buffer.readerIndex(), bytes);
		return bytes;
	}

	private static FriendlyByteBuf wrap(byte[] bytes) {
		return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
	}

	private static byte[] readData(FriendlyByteBuf buffer) {
		int length = buffer.m_130242_();
		// The length is checked before anything is allocated. A corrupt length such as 1000 with
		// 12 readable bytes throws DecoderException instead of allocating or reading past the end.
		if (length < 0 || length > buffer.readableBytes()) {
			throw new DecoderException("Payload length " + length + " does not match " + buffer.readableBytes() + " readable bytes");
		}
		byte[] data = new byte[length];
		buffer.readBytes(data);
		return data;
	}

	public interface ServerReceiver {
		void receive(MinecraftServer server, ServerPlayer player, FriendlyByteBuf buffer);
	}

	public interface ClientReceiver {
		void receive(Minecraft client, FriendlyByteBuf buffer);
	}

	private record ServerPayload(ResourceLocation channel, byte[] data) {
		/**
		 * decode must read fields in the same order encode writes them: channel id, then length,
		 * then bytes.
		 */
		private static void encode(ServerPayload payload, FriendlyByteBuf buffer) {
			buffer.m_130085_(payload.channel);
			buffer.m_130130_(payload.data.length);
			buffer.writeBytes(payload.data);
		}

		private static ServerPayload decode(FriendlyByteBuf buffer) {
			ResourceLocation channel = buffer.m_130281_();
			byte[] data = readData(buffer);
			return new ServerPayload(channel, data);
		}

		private static void handle(ServerPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			ServerPlayer player = context.getSender();
			// When there is no sending player the payload is dropped, but it is still marked as
			// handled.
			if (player != null) {
				context.enqueueWork(() -> {
					ServerReceiver receiver = SERVER_RECEIVERS.get(payload.channel);
					if (receiver != null) {
						// Each call gets a fresh buffer over the payload bytes, with its reader
						// starting at 0.
						receiver.receive(player.m_20194_(), player, wrap(payload.data));
					}
				});
			}
			context.setPacketHandled(true);
		}
	}

	private record ClientPayload(ResourceLocation channel, byte[] data) {
		private static void encode(ClientPayload payload, FriendlyByteBuf buffer) {
			buffer.m_130085_(payload.channel);
			buffer.m_130130_(payload.data.length);
			buffer.writeBytes(payload.data);
		}

		private static ClientPayload decode(FriendlyByteBuf buffer) {
			ResourceLocation channel = buffer.m_130281_();
			byte[] data = readData(buffer);
			return new ClientPayload(channel, data);
		}

		private static void handle(ClientPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// Both the work queue and the CLIENT check are needed: the receiver runs on the game
			// thread, and only where client classes exist.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ForgeClientNetwork.receive(payload.channel, wrap(payload.data))));
			context.setPacketHandled(true);
		}
	}
}
