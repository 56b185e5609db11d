/*
 * END_CLIENT_TICK holds a CopyOnWriteArrayList, so fire loops over a snapshot of it. A callback
 * registered while a tick is firing does not run in that tick and first runs at the next fire.
 */
package com.melrofen.forge.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

/**
 * Callbacks run at the end of each client tick, in registration order.
 */
public final class ClientTickEvents {
	public static final EndTick END_CLIENT_TICK = new EndTick();

	private ClientTickEvents() {
	}

	public static void fire(Minecraft client) {
		for (EndTickCallback callback : END_CLIENT_TICK.callbacks) {
			callback.onEndTick(client);
		}
	}

	public static final class EndTick {
		private final List<EndTickCallback> callbacks = new CopyOnWriteArrayList<>();

		public void register(EndTickCallback callback) {
			callbacks.add(callback);
		}
	}

	@FunctionalInterface
	public interface EndTickCallback {
		void onEndTick(Minecraft client);
	}
}
