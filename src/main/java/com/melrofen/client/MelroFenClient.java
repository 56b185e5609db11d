/*
 * Client half of the horror event: registers the replacement renderer and two key bindings, then
 * keeps static state fed by server packets (event phase, jumpscare deadline, hide status and
 * camera, hidden players, debug text and outline). A per-tick handler turns key presses into
 * action strings sent on the debug-action channel, and while hidden it forces first person and
 * closes container screens. World and HUD render hooks read the same state to draw debug outlines,
 * the hide overlay or prompt, debug lines and the jumpscare cover. Disconnecting resets it all to
 * idle so nothing carries into the next session.
 */
package com.melrofen.client;

import com.melrofen.MelroFen;
import com.melrofen.client.gui.DebugScreen;
import com.melrofen.client.gui.FakeWhitelistScreen;
import com.melrofen.client.gui.ReplacementEndingScreen;
import com.melrofen.client.render.ReplacementRenderer;
import com.melrofen.entity.ModEntities;
import com.melrofen.event.FinalEventState;
import com.melrofen.event.HideMode;
import com.melrofen.forge.ForgeClientHooks;
import com.melrofen.forge.compat.ClientModInitializer;
import com.melrofen.forge.compat.ClientPlayConnectionEvents;
import com.melrofen.forge.compat.ClientPlayNetworking;
import com.melrofen.forge.compat.ClientTickEvents;
import com.melrofen.forge.compat.EntityRendererRegistry;
import com.melrofen.forge.compat.HudRenderCallback;
import com.melrofen.forge.compat.KeyBindingHelper;
import com.melrofen.forge.compat.PacketByteBufs;
import com.melrofen.forge.compat.WorldRenderEvents;
import com.melrofen.network.ModPackets;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;

import org.lwjgl.glfw.GLFW;

public final class MelroFenClient implements ClientModInitializer {
	private static KeyMapping debugKey;
	private static KeyMapping hideKey;
	private static FinalEventState eventState = FinalEventState.IDLE;
	/**
	 * Time the current phase began; it only changes when the phase actually differs, so the
	 * FINAL_RUSH shake ramps from the first packet rather than from a repeat.
	 */
	private static long eventStateStartedNanos = System.nanoTime();
	/**
	 * Deadline on the System.nanoTime clock; zero means no witness shake is pending.
	 */
	private static long witnessJumpscareUntilNanos;
	private static boolean hidden;
	/**
	 * Camera mode to restore when hiding ends; non-null only while a hide is active.
	 */
	private static CameraType perspectiveBeforeHiding;
	private static Vec3 hideCameraStartPosition;
	private static long hideCameraAnimationStartedNanos;
	/**
	 * Keyed by player UUID with the mode the server sent, read through isPlayerVisuallyHidden and
	 * getPlayerHideMode.
	 */
	private static final Map<UUID, HideMode> visuallyHiddenPlayers = new ConcurrentHashMap<>();
	private static Vec3 hideCameraPosition;
	private static String debugText = "";
	private static DebugGeometry debugGeometry;
	private static boolean debugAuthorized;

	public static void initialize(IEventBus modBus) {
		ForgeClientHooks.initialize(modBus);
		new MelroFenClient().onInitializeClient();
	}

	@Override
	public void onInitializeClient() {
		EntityRendererRegistry.register(ModEntities.REPLACEMENT, ReplacementRenderer::new);
		debugKey = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.melrofen.debug_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "category.melrofen"));
		hideKey = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.melrofen.hide", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "category.melrofen"));
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Drains each queued press; presses made while unauthorized are still consumed, so
			// they cannot fire later once authorization arrives.
			while (debugKey.m_90859_()) {
				if (!debugAuthorized) continue;
				long window = client.m_91268_().m_85439_();
				// Modifiers are checked in priority order: Ctrl stops the event and removes the
				// monster, Shift advances, Alt scans, and a plain press opens the debug screen.
				if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_CONTROL)
						|| InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
					send("event_stop");
					send("monster_remove");
				} else if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT)
						|| InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
					send("event_next");
				} else if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_ALT)
						|| InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_ALT)) {
					send("scan");
				} else {
					client.m_91152_(new DebugScreen());
				}
			}
			while (hideKey.m_90859_()) {
				// While hidden the toggle needs no target; otherwise a press only counts when the
				// crosshair is on a valid hide block, sent as hide_toggle:x,y,z, e.g.
				// hide_toggle:10,64,-3.
				if (hidden) {
					send("hide_toggle");
				} else {
					BlockPos target = targetedHideBlock(client);
					if (target != null) {
						send("hide_toggle:" + target.m_123341_() + "," + target.m_123342_() + "," + target.m_123343_());
					}
				}
			}
			// Checked every tick, so any perspective switch made while hidden is undone on the
			// next tick.
			if (hidden && client.f_91074_ != null) {
				if (client.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
					client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
				}
				// 숨어 있는 동안에는 컨테이너 GUI를 강제로 닫음
				if (client.f_91080_ instanceof AbstractContainerScreen) {
					client.f_91074_.m_6915_();
					client.m_91152_(null);
				}
			}
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.EVENT_STATE, (client, handler, buf, responseSender) -> {
			// The enum is read on the network thread, but the fields are written inside
			// client.execute so they change only on the client thread.
			FinalEventState state = buf.m_130066_(FinalEventState.class);
			client.execute(() -> {
				if (eventState != state) eventStateStartedNanos = System.nanoTime();
				eventState = state;
				// SLEEP_BLOCKED 패킷을 받으면 음악과 모든 소리를 멈춤
				if (state == FinalEventState.SLEEP_BLOCKED) {
					client.m_91397_().m_120186_();
					client.m_91106_().m_120405_();
				}
				// REPLACED는 싱글플레이에서만 교체 엔딩 화면을 엶
				if (state == FinalEventState.REPLACED && !isMultiplayerSession(client)) client.m_91152_(new ReplacementEndingScreen());
			});
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.JUMPSCARE_WITNESS, (client, handler, buf, responseSender) -> {
			// The leading UUID is read and discarded so the duration that follows lines up.
			buf.m_130259_();
			// Duration is clamped to 1..100 ticks at 50 ms each, so 40 ticks adds 2,000,000,000
			// ns; taking the max keeps a shorter overlapping jumpscare from cutting a longer one
			// short.
			int durationTicks = Math.max(1, Math.min(100, buf.m_130242_()));
			client.execute(() -> witnessJumpscareUntilNanos = Math.max(witnessJumpscareUntilNanos, System.nanoTime() + durationTicks * 50_000_000L));
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.HIDE_STATE, (client, handler, buf, responseSender) -> {
			boolean value = buf.readBoolean();
			// Camera coordinates follow only when hiding starts, so they are read only when the
			// flag is true.
			Vec3 cameraPosition = value ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
			client.execute(() -> {
				// Entering a hide saves the current perspective and camera position as the start
				// of the slide; leaving restores the saved perspective. A repeated true packet
				// while already hidden only moves the target and does not restart the slide.
				if (value && !hidden) {
					perspectiveBeforeHiding = client.f_91066_.m_92176_();
					hideCameraStartPosition = client.f_91063_.m_109153_().m_90583_();
					hideCameraAnimationStartedNanos = System.nanoTime();
					client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
				} else if (!value && hidden && perspectiveBeforeHiding != null) {
					client.f_91066_.m_92157_(perspectiveBeforeHiding);
					perspectiveBeforeHiding = null;
				}
				hidden = value;
				hideCameraPosition = cameraPosition;
				// Clearing the start position makes getHideCameraPosition return the target
				// directly, ending the slide.
				if (!value) {
					hideCameraStartPosition = null;
				}
			});
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.HIDE_VISUAL, (client, handler, buf, responseSender) -> {
			UUID playerUuid = buf.m_130259_();
			boolean value = buf.readBoolean();
			// The mode follows only a true flag, so removal packets carry just the UUID and the
			// flag.
			HideMode mode = value ? buf.m_130066_(HideMode.class) : null;
			client.execute(() -> {
				if (value) {
					visuallyHiddenPlayers.put(playerUuid, mode);
				} else {
					visuallyHiddenPlayers.remove(playerUuid);
				}
			});
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.FAKE_WHITELIST, (client, handler, buf, responseSender) -> {
			String playerName = buf.m_130136_(64);
			boolean allowSpectate = buf.readBoolean();
			client.execute(() -> client.m_91152_(new FakeWhitelistScreen(playerName, allowSpectate)));
		});
		ClientPlayNetworking.registerGlobalReceiver(ModPackets.DEBUG_SYNC, (client, handler, buf, responseSender) -> {
			boolean authorized = buf.readBoolean();
			// Revocation clears the text and outline and closes an open debug screen; no further
			// fields follow in this case.
			if (!authorized) {
				client.execute(() -> {
					debugAuthorized = false;
					debugText = "";
					debugGeometry = null;
					if (client.f_91080_ instanceof DebugScreen) client.m_91152_(null);
				});
				return;
			}
			String value = buf.m_130136_(4096);
			DebugGeometry geometry = null;
			if (buf.readBoolean()) {
				// Bounds arrive as inclusive min and max block corners, read in argument order;
				// adding one to each max makes the box cover the last block, e.g. x from 0 to 2
				// becomes 0.0 to 3.0, three blocks wide.
				AABB bounds = new AABB(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt() + 1, buf.readInt() + 1, buf.readInt() + 1);
				int count = buf.m_130242_();
				List<BlockPos> entrances = new ArrayList<>(count);
				for (int i = 0; i < count; i++) entrances.add(buf.m_130135_());
				// List.copyOf freezes the entrances before they are handed to the client thread.
				geometry = new DebugGeometry(bounds, List.copyOf(entrances));
			}
			DebugGeometry finalGeometry = geometry;
			client.execute(() -> {
				debugAuthorized = true;
				debugText = value;
				debugGeometry = finalGeometry;
			});
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			// Restores the camera mode if the disconnect happens mid-hide, which must run before
			// the field is cleared below.
			if (perspectiveBeforeHiding != null) client.f_91066_.m_92157_(perspectiveBeforeHiding);
			eventState = FinalEventState.IDLE;
			eventStateStartedNanos = System.nanoTime();
			witnessJumpscareUntilNanos = 0L;
			hidden = false;
			perspectiveBeforeHiding = null;
			hideCameraStartPosition = null;
			hideCameraPosition = null;
			visuallyHiddenPlayers.clear();
			debugText = "";
			debugGeometry = null;
			debugAuthorized = false;
		});
		WorldRenderEvents.LAST.register(context -> {
			Minecraft client = Minecraft.m_91087_();
			// Draws nothing unless debug is authorized and the server sent geometry.
			if (!debugAuthorized || debugGeometry == null || context.matrixStack() == null || context.consumers() == null) return;
			Vec3 camera = context.camera().m_90583_();
			PoseStack matrices = context.matrixStack();
			matrices.m_85836_();
			// Shifting by the negative camera position puts world-space boxes in camera space; the
			// push and pop keep this shift out of later rendering. The region is drawn greenish
			// and each entrance block reddish.
			matrices.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
			VertexConsumer lines = context.consumers().m_6299_(RenderType.m_110504_());
			LevelRenderer.m_109646_(matrices, lines, debugGeometry.bounds, 0.15F, 0.85F, 0.35F, 1.0F);
			for (BlockPos entrance : debugGeometry.entrances) LevelRenderer.m_109646_(matrices, lines, new AABB(entrance), 0.95F, 0.25F, 0.2F, 1.0F);
			matrices.m_85849_();
		});
		HudRenderCallback.EVENT.register((context, tickDelta) -> {
			Minecraft client = Minecraft.m_91087_();
			if (client.f_91074_ == null) return;
			// Hidden players get a translucent black tint (alpha 0x55); otherwise a hint naming
			// the hide key appears 18 pixels below the screen centre when the targeted block can
			// be hidden in.
			if (hidden) {
				int width = context.m_280182_();
				int height = context.m_280206_();
				context.m_280509_(0, 0, width, height, 0x55000000);
			} else if (targetedHideBlock(client) != null) {
				context.m_280653_(client.f_91062_, Component.m_237110_("hud.melrofen.hide", new Object[]{ hideKey.m_90863_() }), context.m_280182_() / 2, context.m_280206_() / 2 + 18, 0xFFFFFF);
			}
			// Debug text is split on newlines and drawn 10 pixels apart from y=20, e.g. three
			// lines at 20, 30 and 40.
			if (debugAuthorized && !debugText.isEmpty() && MelroFen.CONFIG.debug.showDebugHud) {
				int y = 20;
				for (String line : debugText.split("\\n")) {
					context.m_280430_(client.f_91062_, Component.m_237113_(line), 8, y, 0xB8D0C0);
					y += 10;
				}
			}
			// With jumpscares disabled in config, the JUMPSCARE phase is shown as an opaque black
			// screen with a centred message instead.
			if (eventState == FinalEventState.JUMPSCARE && !MelroFen.CONFIG.accessibility.enableJumpscare) {
				context.m_280509_(0, 0, context.m_280182_(), context.m_280206_(), 0xFF000000);
				context.m_280653_(client.f_91062_, Component.m_237115_("message.melrofen.replaced"), context.m_280182_() / 2, context.m_280206_() / 2, 0xE0E0E0);
			}
		});
	}

	public static void send(String action) {
		// Does nothing without a connection; the action string is capped at 64 characters when
		// written.
		if (Minecraft.m_91087_().m_91403_() == null) return;
		var buffer = PacketByteBufs.create();
		buffer.m_130072_(action, 64);
		ClientPlayNetworking.send(ModPackets.DEBUG_ACTION, buffer);
	}

	public static boolean isHidden() {
		return hidden;
	}

	public static Vec3 getHideCameraPosition() {
		// Without a start position the target is returned as is, which is null when not hidden.
		if (hideCameraPosition == null || hideCameraStartPosition == null) return hideCameraPosition;
		// Smoothstep over 0.7 seconds: progress t is clamped to 0..1 and eased as t*t*(3-2t), so
		// 0.35 s gives t=0.5 and eased 0.5, and 0.175 s gives t=0.25 and eased 0.15625; the result
		// interpolates from start to target by that amount.
		double progress = Math.min(1.0, Math.max(0.0, (System.nanoTime() - hideCameraAnimationStartedNanos) / 700_000_000.0));
		double eased = progress * progress * (3.0 - 2.0 * progress);
		return hideCameraStartPosition.m_165921_(hideCameraPosition, eased);
	}

	public static boolean isPlayerVisuallyHidden(UUID playerUuid) {
		return visuallyHiddenPlayers.containsKey(playerUuid);
	}

	public static HideMode getPlayerHideMode(UUID playerUuid) {
		return visuallyHiddenPlayers.get(playerUuid);
	}

	public static float getHorrorCameraShake() {
		if (MelroFen.CONFIG.accessibility.photosensitivityMode) return 0F;
		float configured = (float) MelroFen.CONFIG.accessibility.cameraShake;
		// The configured shake is scaled relative to 0.25 and clamped to 0..4, so 0.25 gives 1x
		// and 0.5 gives 2x. The jumpscare phase wins with 9.5, then an active witness window with
		// 6.5, then FINAL_RUSH ramping from 2.5 at 5 per second to 7.0 after 0.9 s; anything else
		// is zero.
		float scale = Math.max(0F, Math.min(4F, configured / 0.25F));
		if (eventState == FinalEventState.JUMPSCARE) return 9.5F * scale;
		if (System.nanoTime() < witnessJumpscareUntilNanos) return 6.5F * scale;
		if (eventState == FinalEventState.FINAL_RUSH) {
			float seconds = (System.nanoTime() - eventStateStartedNanos) / 1_000_000_000.0F;
			return (2.5F + Math.min(4.5F, seconds * 5.0F)) * scale;
		}
		return 0F;
	}

	public static boolean isMultiplayerSession(Minecraft client) {
		// When the first check fails the session counts as multiplayer; otherwise it does only if
		// the local server's player list holds more than one player.
		if (!client.m_91090_()) return true;
		return client.m_91092_() != null && client.m_91092_().m_6846_().m_11314_().size() > 1;
	}

	private static BlockPos targetedHideBlock(Minecraft client) {
		// Yields a position only for a bed or a top-half slab with a non-air block beneath it; no
		// block hit, or any other block, gives null.
		if (!(client.f_91077_ instanceof BlockHitResult hit) || client.f_91073_ == null) return null;
		BlockState state = client.f_91073_.m_8055_(hit.m_82425_());
		boolean bed = state.m_60734_() instanceof BedBlock;
		boolean slab = state.m_60734_() instanceof SlabBlock && state.m_61138_(BlockStateProperties.f_61397_)
				&& state.m_61143_(BlockStateProperties.f_61397_) == SlabType.TOP;
		if (!bed && !slab) return null;

		// 침대는 머리/발 중 어느 쪽을 바라보든 두 칸을 하나의 대상으로 검증한다.
		if (bed) {
			BlockPos head = hit.m_82425_();
			// Looking at the foot steps along the bed's facing to the head; the foot is then
			// recomputed from the head's opposite facing, so both halves are checked for support
			// below.
			if (state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) {
				head = head.m_121945_(state.m_61143_(BedBlock.f_54117_));
			}
			BlockState headState = client.f_91073_.m_8055_(head);
			if (!(headState.m_60734_() instanceof BedBlock)) return null;
			BlockPos foot = head.m_121945_(headState.m_61143_(BedBlock.f_54117_).m_122424_());
			if (client.f_91073_.m_8055_(head.m_7495_()).m_60795_()
					|| client.f_91073_.m_8055_(foot.m_7495_()).m_60795_()) return null;
			// Returns the block actually looked at rather than the head, so the server receives
			// the clicked half.
			return hit.m_82425_();
		}

		if (client.f_91073_.m_8055_(hit.m_82425_().m_7495_()).m_60795_()) return null;
		return hit.m_82425_();
	}

	/**
	 * Server-sent region outline and entrance blocks, drawn by the world render hook.
	 */
	private record DebugGeometry(AABB bounds, List<BlockPos> entrances) {
	}
}
