/*
 * Keeps one shared list of HUD callbacks. ForgeClientHooks fires them after the game GUI is drawn,
 * in registration order.
 */
package com.melrofen.forge.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.GuiGraphics;

public interface HudRenderCallback {
	Event EVENT = new Event();

	void onHudRender(GuiGraphics context, float tickDelta);

	final class Event {
		/**
		 * Because the list is copy-on-write, a callback can register during fire without breaking
		 * the loop. The new callback runs from the next fire.
		 */
		private final List<HudRenderCallback> callbacks = new CopyOnWriteArrayList<>();

		public void register(HudRenderCallback callback) {
			callbacks.add(callback);
		}

		public void fire(GuiGraphics context, float tickDelta) {
			for (HudRenderCallback callback : callbacks) {
				callback.onHudRender(context, tickDelta);
			}
		}
	}
}
