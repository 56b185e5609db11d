/*
 * Runs the callbacks registered on LAST. ForgeClientHooks fires them once per frame at the
 * AFTER_LEVEL stage with that frame's pose stack, buffer source and camera.
 */
package com.melrofen.forge.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;

public final class WorldRenderEvents {
	public static final Last LAST = new Last();

	private WorldRenderEvents() {
	}

	public static void fire(PoseStack matrices, MultiBufferSource.BufferSource consumers, Camera camera) {
		// Every callback in one fire shares this Context. Any pose-stack push that a callback
		// leaves unpopped is seen by the callbacks after it.
		Context context = new Context(matrices, consumers, camera);
		for (LastCallback callback : LAST.callbacks) {
			callback.onLast(context);
		}
	}

	public static final class Last {
		private final List<LastCallback> callbacks = new CopyOnWriteArrayList<>();

		public void register(LastCallback callback) {
			callbacks.add(callback);
		}
	}

	public record Context(PoseStack matrixStack, MultiBufferSource.BufferSource consumers, Camera camera) {
	}

	@FunctionalInterface
	public interface LastCallback {
		void onLast(Context context);
	}
}
