/*
 * Queues entity renderer factories and replays them into Forge's RegisterRenderers event through
 * apply, which ForgeClientHooks listens for on the mod bus.
 */
package com.melrofen.forge.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class EntityRendererRegistry {
	private static final List<Entry<?>> ENTRIES = new ArrayList<>();

	private EntityRendererRegistry() {
	}

	public static <T extends Entity> void register(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> factory) {
		// An entry added after apply has run is not registered by that run.
		ENTRIES.add(new Entry<>(type, factory));
	}

	public static void apply(EntityRenderersEvent.RegisterRenderers event) {
		for (Entry<?> entry : ENTRIES) {
			entry.register(event);
		}
	}

	private record Entry<T extends Entity>(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> factory) {
		private void register(EntityRenderersEvent.RegisterRenderers event) {
			// The type supplier is resolved only when apply runs, not when register is called, so
			// the EntityType need not exist at registration time.
			event.registerEntityRenderer(type.get(), factory);
		}
	}
}
