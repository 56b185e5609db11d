/*
 * Thin client-side facade over ForgeNetwork. Registering a handler stores it for its id, and send
 * copies the buffer into a server-bound payload.
 */
package com.melrofen.forge.compat;

import com.melrofen.forge.ForgeNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayNetworking {
	private ClientPlayNetworking() {
	}

	public static void registerGlobalReceiver(ResourceLocation id, PlayChannelHandler handler) {
		// The adapter passes null for packetListener and responseSender, so handlers may use only
		// client and buffer.
		ForgeNetwork.registerClientReceiver(id, (client, buffer) -> handler.receive(client, null, buffer, null));
	}

	public static boolean canSend(ResourceLocation id) {
		return ForgeNetwork.canSendToServer();
	}

	public static void send(ResourceLocation id, FriendlyByteBuf buffer) {
		ForgeNetwork.sendToServer(id, buffer);
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(Minecraft client, Object packetListener, FriendlyByteBuf buffer, Object responseSender);
	}
}
