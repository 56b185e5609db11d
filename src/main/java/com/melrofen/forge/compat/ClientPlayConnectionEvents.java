/*
 * Keeps the disconnect callbacks in a CopyOnWriteArrayList, so fireDisconnect walks a snapshot
 * taken when the loop starts. A callback that registers another during a fire adds it without a
 * ConcurrentModificationException, and the new one first runs on the next fire.
 */
package com.melrofen.forge.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

/**
 * Callbacks run when the client leaves a world, in registration order. The handler is always null.
 */
public final class ClientPlayConnectionEvents {
	public static final Disconnect DISCONNECT = new Disconnect();

	private ClientPlayConnectionEvents() {
	}

	public static void fireDisconnect(Minecraft client) {
		for (DisconnectCallback callback : DISCONNECT.callbacks) {
			callback.onPlayDisconnect(null, client);
		}
	}

	public static final class Disconnect {
		private final List<DisconnectCallback> callbacks = new CopyOnWriteArrayList<>();

		public void register(DisconnectCallback callback) {
			callbacks.add(callback);
		}
	}

	@FunctionalInterface
	public interface DisconnectCallback {
		void onPlayDisconnect(Object handler, Minecraft client);
	}
}
