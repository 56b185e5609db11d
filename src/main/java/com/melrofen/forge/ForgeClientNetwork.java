/*
 * Maps client channel ids to receivers. ForgeNetwork.registerClientReceiver fills it and
 * ClientPayload.handle reads it. Registering the same id again replaces the earlier receiver.
 */
package com.melrofen.forge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

final class ForgeClientNetwork {
	private static final Map<ResourceLocation, ForgeNetwork.ClientReceiver> RECEIVERS = new ConcurrentHashMap<>();

	private ForgeClientNetwork() {
	}

	static void register(ResourceLocation id, ForgeNetwork.ClientReceiver receiver) {
		RECEIVERS.put(id, receiver);
	}

	static void receive(ResourceLocation id, FriendlyByteBuf buffer) {
		ForgeNetwork.ClientReceiver receiver = RECEIVERS.get(id);
		// A payload whose id has no receiver is dropped without error.
		if (receiver == null) {
			return;
		}
		receiver.receive(Minecraft.m_91087_(), buffer);
	}
}
