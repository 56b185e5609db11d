/*
 * Connects the mod's client side to Forge. initialize registers a config-screen factory, then adds
 * listeners on the mod bus for key-mapping and entity-renderer registration, and on the Forge
 * event bus for ticks, logout, HUD drawing and world drawing. Each listener passes its event data
 * on to a compat callback list that other code fills in.
 */
package com.melrofen.forge;

import com.melrofen.client.gui.EventConditionsScreen;
import com.melrofen.forge.compat.ClientPlayConnectionEvents;
import com.melrofen.forge.compat.ClientTickEvents;
import com.melrofen.forge.compat.EntityRendererRegistry;
import com.melrofen.forge.compat.HudRenderCallback;
import com.melrofen.forge.compat.KeyBindingHelper;
import com.melrofen.forge.compat.WorldRenderEvents;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class ForgeClientHooks {
	/**
	 * This one builder is reused by every renderWorld call, so each frame's buffer source draws
	 * into the same storage.
	 */
	private static final BufferBuilder BUFFER = new BufferBuilder(256);

	private ForgeClientHooks() {
	}

	public static void initialize(IEventBus modBus) {
		// The factory ignores its client argument and gives the new screen only the parent screen.
		ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
			() -> new ConfigScreenHandler.ConfigScreenFactory((client, parent) -> new EventConditionsScreen(parent)));
		// Key-mapping and renderer registration are loading-time events fired on the mod bus. The
		// per-frame and per-tick events are posted on the global Forge bus.
		modBus.addListener(ForgeClientHooks::registerKeys);
		modBus.addListener(EntityRendererRegistry::apply);
		MinecraftForge.EVENT_BUS.addListener(ForgeClientHooks::clientTick);
		MinecraftForge.EVENT_BUS.addListener(ForgeClientHooks::disconnect);
		MinecraftForge.EVENT_BUS.addListener(ForgeClientHooks::renderHud);
		MinecraftForge.EVENT_BUS.addListener(ForgeClientHooks::renderWorld);
	}

	private static void registerKeys(RegisterKeyMappingsEvent event) {
		// Only mappings already queued in KeyBindingHelper when this event fires are registered
		// here.
		for (KeyMapping key : KeyBindingHelper.pending()) {
			event.register(key);
		}
	}

	private static void clientTick(TickEvent.ClientTickEvent event) {
		// Client ticks post a START and an END event, so this check makes the callbacks run once
		// per tick instead of twice.
		if (event.phase == TickEvent.Phase.END) {
			ClientTickEvents.fire(Minecraft.m_91087_());
		}
	}

	private static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
		ClientPlayConnectionEvents.fireDisconnect(Minecraft.m_91087_());
	}

	private static void renderHud(RenderGuiEvent.Post event) {
		HudRenderCallback.EVENT.fire(event.getGuiGraphics(), event.getPartialTick());
	}

	private static void renderWorld(RenderLevelStageEvent event) {
		// This event is posted once for each render stage, so filtering on AFTER_LEVEL limits the
		// callbacks to one call per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			return;
		}
		// A new buffer source is built each frame over the one builder, which m_109911_ leaves
		// empty for the next frame. 256 is only the builder's starting capacity.
		MultiBufferSource.BufferSource consumers = MultiBufferSource.m_109898_(BUFFER);
		WorldRenderEvents.fire(event.getPoseStack(), consumers, event.getCamera());
		consumers.m_109911_();
	}
}
