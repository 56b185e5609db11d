// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): one client holding the options, the local player, the level, the connection, the block pick and the open screen; host glue drives it in step with the integrated server.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import org.lwjgl.glfw.GLFW;
import standin.HostOut;

public class Minecraft {
    /** How far the local player's block pick reaches. */
    private static final double PICK_RANGE = 5.0D;
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public HitResult f_91077_;
    public Screen f_91080_;

    private final Window window = new Window(427, 240);
    private final MusicManager musicManager = new MusicManager();
    private final SoundManager soundManager = new SoundManager();
    private final Map<EntityType<?>, EntityRendererProvider<?>> rendererFactories = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private ClientPacketListener connection;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private boolean stopped;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    /** Whether this client plays on its own integrated (single-player) server. */
    public boolean m_91090_() {
        return m_91092_() != null;
    }

    /** The integrated server this client plays on, or null (none, or a dedicated server). */
    public MinecraftServer m_91092_() {
        return server != null && server.m_129792_() ? server : null;
    }

    /** Runs the task; the host has one thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Opens the screen, initialised at the window size, or closes the open one when null. */
    public void m_91152_(Screen screen) {
        if (screen == null) {
            if (f_91080_ != null) HostOut.line("[screen] closed");
            f_91080_ = null;
            return;
        }
        f_91080_ = screen;
        HostOut.line("[screen] " + screen.getClass().getSimpleName());
        screen.openAt(this, window.width(), window.height());
    }

    /** Leaves the world (the server logs the player out), then shows the given screen. */
    public void m_91320_(Screen screen) {
        m_91399_();
        m_91152_(screen);
    }

    /** Leaves the world: the client disconnects and the server logs the player out. */
    public void m_91399_() {
        MinecraftServer leftServer = server;
        ServerPlayer leftPlayer = serverPlayer;
        disconnect();
        if (leftServer != null && leftPlayer != null) leftServer.logOut(leftPlayer);
    }

    /** Stops the game. */
    public void m_91395_() {
        if (stopped) return;
        stopped = true;
        HostOut.line("[game] closed");
    }

    // ---- host glue ----

    /**
     * Host glue: the client joins the server as the given (already logged-in) player: a LocalPlayer copying it and a
     * ClientLevel viewing its level. A client still connected leaves first (disconnect()); a closed game starts again.
     */
    public static Minecraft connect(MinecraftServer server, ServerPlayer serverPlayer) {
        Minecraft client = m_91087_();
        client.disconnect();
        client.stopped = false;
        client.server = server;
        client.serverPlayer = serverPlayer;
        client.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        client.f_91074_ = new LocalPlayer(client.f_91073_, serverPlayer);
        client.connection = new ClientPacketListener();
        client.followServerPlayer();
        return client;
    }

    /** Host glue: the server-side twin of the local player (null when not connected). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Host glue: whether the game was stopped (the ending screen closes it). */
    public boolean stopped() {
        return stopped;
    }

    /** Host glue: the entity renderer factories (the map EntityRenderersEvent.RegisterRenderers fills). */
    public Map<EntityType<?>, EntityRendererProvider<?>> entityRendererFactories() {
        return rendererFactories;
    }

    /** Host glue: one client tick. */
    public void tickClient() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        followServerPlayer();
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host glue: the player presses a key (a GLFW key code); the press waits for its mapping to consume it. */
    public void pressKey(int glfwKey) {
        if (!KeyMapping.press(glfwKey)) HostOut.line("[key] nothing is bound to key " + glfwKey);
    }

    /** Host glue: the modifier keys the player holds down from now on. */
    public void holdModifiers(boolean ctrl, boolean shift, boolean alt) {
        window.hold(GLFW.GLFW_KEY_LEFT_CONTROL, ctrl);
        window.hold(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        window.hold(GLFW.GLFW_KEY_LEFT_ALT, alt);
    }

    /**
     * Host glue: the client leaves the server: posts ClientPlayerNetworkEvent.LoggingOut, closes the open screen and
     * drops the player, level and connection. The server side is left to the caller.
     */
    public void disconnect() {
        if (connection == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        f_91077_ = null;
        connection = null;
        server = null;
        serverPlayer = null;
    }

    /**
     * Host glue: draws one frame: the entities with a registered renderer ("[entity] ..." lines), the world overlay
     * (RenderLevelStageEvent AFTER_LEVEL), the HUD (RenderGuiEvent.Post), then the open screen.
     */
    public void render() {
        int width = window.width();
        int height = window.height();
        if (f_91074_ != null && f_91073_ != null) {
            Camera camera = f_91063_.m_109153_();
            camera.update(f_91073_, f_91074_, f_91066_.m_92176_() != CameraType.FIRST_PERSON,
                    f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT, 1.0F);
            renderEntities(camera);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new PoseStack(), camera));
            GuiGraphics hud = new GuiGraphics(width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, hud, 1.0F));
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(new GuiGraphics(width, height), -1, -1, 1.0F);
        }
    }

    /** Host glue: presses the button on the open screen whose label reads this. */
    public void click(String label) {
        if (f_91080_ != null) {
            for (AbstractWidget widget : f_91080_.widgets()) {
                if (widget instanceof Button button && button.message().getString().equals(label)) {
                    button.press();
                    return;
                }
            }
        }
        HostOut.line("[click] no button \"" + label + "\" on " + (f_91080_ == null ? "the world" : "this screen"));
    }

    /** Host glue: types text into the n-th edit box (from 1) of the open screen, replacing its text. */
    public void type(int field, String text) {
        if (f_91080_ != null) {
            int index = 0;
            for (AbstractWidget widget : f_91080_.widgets()) {
                if (widget instanceof EditBox box && ++index == field) {
                    box.m_94144_(text);
                    return;
                }
            }
        }
        HostOut.line("[type] no field " + field + " on " + (f_91080_ == null ? "the world" : "this screen"));
    }

    /** Host glue: the mod list's config button: opens the mod's config screen over the current one. */
    public void openModConfig() {
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().extensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory == null) {
            HostOut.line("[config] this mod has no config screen");
            return;
        }
        m_91152_(factory.screenFunction().apply(this, f_91080_));
    }

    /** Draws each entity that has a registered renderer; each one drawn is printed with the texture it is drawn with. */
    private void renderEntities(Camera camera) {
        for (Entity entity : f_91073_.entities()) {
            EntityRendererProvider<?> factory = rendererFactories.get(entity.type());
            if (factory == null) continue;
            EntityRenderer<?> renderer = renderers.computeIfAbsent(entity.type(),
                    type -> factory.create(new EntityRendererProvider.Context()));
            renderEntity(renderer, entity, camera.m_90583_());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> void renderEntity(EntityRenderer<T> renderer, Entity entity, Vec3 camera) {
        T typed = (T) entity;
        if (!renderer.m_5523_(typed, new Frustum(), camera.f_82479_, camera.f_82480_, camera.f_82481_)) return;
        PoseStack poseStack = new PoseStack();
        poseStack.m_85837_(entity.m_20185_() - camera.f_82479_, entity.m_20186_() - camera.f_82480_, entity.m_20189_() - camera.f_82481_);
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
        renderer.m_7392_(typed, entity.m_146908_(), 1.0F, poseStack, buffers, 0xF000F0);
        buffers.m_109911_();
        HostOut.line(String.format(java.util.Locale.ROOT, "[entity] %s at %.1f %.1f %.1f, skin %s", entity.m_7755_().getString(),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), renderer.m_5478_(typed)));
    }

    private void followServerPlayer() {
        if (f_91074_ == null || serverPlayer == null) return;
        f_91074_.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                serverPlayer.m_146908_(), serverPlayer.pitch());
        f_91077_ = serverPlayer.m_19907_(PICK_RANGE, 1.0F, false);
    }
}
