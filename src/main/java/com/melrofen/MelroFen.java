/*
 * Wires the mod into Forge: the constructor loads the config, registers entities, sounds and
 * network receivers, builds the shared static managers, and subscribes this instance to the Forge
 * event bus. At the END phase of each server tick it drives the home, danger, event, hiding and
 * monster managers in that order, and pushes a debug HUD packet to every listed player when the
 * tick counter is a multiple of ten. Event handlers block world interaction for hidden players,
 * start the final event from a bed click, and keep or reset event state around login, logout,
 * respawn, dimension change and shutdown. Client packets carry hide toggles, config edits and
 * debug actions; these run on the server thread, and most debug actions require the player to be
 * in the per-world debugEnabled set.
 */
package com.melrofen;

import com.melrofen.chat.ChatMemoryManager;
import com.melrofen.client.MelroFenClient;
import com.melrofen.config.ConfigManager;
import com.melrofen.config.ModConfig;
import com.melrofen.danger.DangerManager;
import com.melrofen.danger.DangerStage;
import com.melrofen.debug.ModCommands;
import com.melrofen.entity.ModEntities;
import com.melrofen.entity.ReplacementEntity;
import com.melrofen.entity.ReplacementManager;
import com.melrofen.entity.ReplacementState;
import com.melrofen.event.EventEnvironmentManager;
import com.melrofen.event.FinalEventManager;
import com.melrofen.event.FinalEventState;
import com.melrofen.event.HideManager;
import com.melrofen.forge.ForgeNetwork;
import com.melrofen.forge.PacketBuffers;
import com.melrofen.home.BoundsData;
import com.melrofen.home.HomeData;
import com.melrofen.home.HomeManager;
import com.melrofen.network.ModPackets;
import com.melrofen.persistence.WorldData;
import com.melrofen.sound.ModSounds;

import java.util.ArrayDeque;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MelroFen.MOD_ID)
public final class MelroFen {
    public static final String MOD_ID = "melrofen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Assigned in the constructor and then edited field by field by the CONFIG_UPDATE receiver;
     * the managers built below are handed this instance when they are constructed.
     */
    public static ModConfig CONFIG;
    /**
     * These static manager fields stay null until the constructor assigns them, so event handlers
     * and outside callers only work after the mod has been constructed.
     */
    public static HomeManager HOMES;
    public static DangerManager DANGER;
    public static FinalEventManager EVENTS;
    public static HideManager HIDING;
    public static ReplacementManager MONSTERS;
    public static EventEnvironmentManager ENVIRONMENT;

    public MelroFen() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Loaded first because HomeManager, DangerManager, FinalEventManager and
        // EventEnvironmentManager all take CONFIG in their constructors.
        CONFIG = ConfigManager.load();
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        // Runs before the two registerServerReceiver calls below.
        ForgeNetwork.initialize();
        HOMES = new HomeManager(CONFIG);
        DANGER = new DangerManager(CONFIG);
        EVENTS = new FinalEventManager(CONFIG);
        HIDING = new HideManager();
        MONSTERS = new ReplacementManager();
        ENVIRONMENT = new EventEnvironmentManager(CONFIG);
        // The receiver accepts any action string; handleClientAction decides which actions need
        // the sender to be in data.debugEnabled and which do not.
        ForgeNetwork.registerServerReceiver(ModPackets.DEBUG_ACTION, (server, player, buf) -> {
            // The action string is bounded to 64 chars. The work is handed to server.execute instead
            // of running inside the receiver callback.
            String action = buf.m_130136_(64);
            server.execute(() -> handleClientAction(player, action));
        });

        // Handle config updates sent by the client
        ForgeNetwork.registerServerReceiver(ModPackets.CONFIG_UPDATE, (server, player, buf) -> {
            // The twelve reads must follow the writer's field order: nine integers, then three
            // booleans. They run before server.execute, so the queued lambda captures plain values
            // rather than the buffer.
            int regDelay      = buf.m_130242_();
            int suspicPerInt  = buf.m_130242_();
            int suspicPerSleep = buf.m_130242_();
            int suspicPerNight = buf.m_130242_();
            int obs           = buf.m_130242_();
            int app           = buf.m_130242_();
            int tst           = buf.m_130242_();
            int pre           = buf.m_130242_();
            int fin           = buf.m_130242_();
            boolean reqNight  = buf.readBoolean();
            boolean reqBed    = buf.readBoolean();
            boolean reqAlone  = buf.readBoolean();
            server.execute(() -> {
                // In a multiplayer session, only a player who passes m_20310_(2) may change
                // settings. When isMultiplayerSession is false, this check is skipped entirely.
                if (isMultiplayerSession(server) && !player.m_20310_(2)) {
                    player.m_5661_(Component.m_237115_("message.melrofen.config_denied"), false);
                    return;
                }
                // The registration delay is clamped to 1..30 minutes, so 0 is stored as 1 and 45
                // as 30; the suspicion rates below are clamped to 0..100.
                CONFIG.homeDetection.registrationDelayMinutes = Math.max(1, Math.min(30, regDelay));
                CONFIG.danger.suspicionPerResidenceInterval   = Math.max(0, Math.min(100, suspicPerInt));
                CONFIG.danger.suspicionPerSleep               = Math.max(0, Math.min(100, suspicPerSleep));
                CONFIG.danger.suspicionPerNight               = Math.max(0, Math.min(100, suspicPerNight));
                CONFIG.danger.observingThreshold              = Math.max(0, Math.min(100, obs));
                // Each threshold is floored at the one stored just above it, so observing ≤
                // approaching ≤ testing ≤ preBreach ≤ final always holds. For example, obs=60,
                // app=40, tst=50 stores 60, 60, 60. This only works because the assignments run in
                // this order.
                CONFIG.danger.approachingThreshold            = Math.max(CONFIG.danger.observingThreshold, Math.min(100, app));
                CONFIG.danger.testingThreshold                = Math.max(CONFIG.danger.approachingThreshold, Math.min(100, tst));
                CONFIG.danger.preBreachThreshold              = Math.max(CONFIG.danger.testingThreshold, Math.min(100, pre));
                CONFIG.danger.finalEventThreshold             = Math.max(CONFIG.danger.preBreachThreshold, Math.min(100, fin));
                CONFIG.event.requireNight                     = reqNight;
                CONFIG.event.requireBedUse                    = reqBed;
                CONFIG.event.requireTargetAlone               = reqAlone;
                // Saved only after every field is written, so the file reflects the whole update,
                // and the sender then gets a confirmation message.
                ConfigManager.save();
                player.m_5661_(Component.m_237115_("message.melrofen.config_saved"), false);
            });
        });

        // Registers this instance so its @SubscribeEvent methods receive Forge bus events.
        MinecraftForge.EVENT_BUS.register(this);
        // The nested supplier keeps MelroFenClient from being touched on a dedicated server.
        // Client setup runs only on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MelroFenClient.initialize(modBus));
        LOGGER.info("I Found My House initialized");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire for both phases; filtering to END runs the managers once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // The managers tick in a fixed sequence, so a manager later in the list sees whatever the
        // earlier ones changed during the same tick.
        HOMES.tick(server);
        DANGER.tick(server);
        EVENTS.tick(server);
        HIDING.tick(server);
        MONSTERS.tick(server);
        // The HUD sync runs only when m_129921_() is a multiple of 10, for example at 0, 10 and
        // 20, rather than on every tick.
        if (server.m_129921_() % 10 == 0) syncDebugHud(server);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // The raw text is stored per player; haunt_chat below reads a per-player chatMemories
        // deque from WorldData and replays its newest entry.
        ChatMemoryManager.remember(event.getPlayer(), event.getRawText());
    }

    @SubscribeEvent
    public void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only ServerPlayer instances are handled; any other entity returns immediately.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The hidden check comes before the bed check, so a hidden player cannot use any block,
        // beds included.
        if (HIDING.isHidden(player.m_20148_())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // Only right-clicks on a BedBlock go on to the final-event check.
        if (!(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof BedBlock)) return;
        // The player may have no home, in which case null is passed and EVENTS.mayStart decides
        // what that means.
        HomeData home = HOMES.getHome(player).orElse(null);
        if (EVENTS.mayStart(player, home)) {
            EVENTS.start(player, home);
            // The click is cancelled with SUCCESS only when the event actually starts; otherwise
            // the bed interaction proceeds normally.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }


    // Interaction guard: hidden players cannot interact with the world
    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (HIDING.isHidden(event.getPlayer().m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        // Attacks are cancelled in two cases: the attacker is hidden, or the target is a
        // ReplacementEntity, whoever is attacking.
        if (HIDING.isHidden(event.getEntity().m_20148_()) || event.getTarget() instanceof ReplacementEntity) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onUseEntity(PlayerInteractEvent.EntityInteract event) {
        // Uses the same two-case rule as onAttack, and also reports FAIL as the interaction
        // result.
        if (HIDING.isHidden(event.getEntity().m_20148_()) || event.getTarget() instanceof ReplacementEntity) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onUseItem(PlayerInteractEvent.RightClickItem event) {
        if (HIDING.isHidden(event.getEntity().m_20148_())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    // Player join: if already replaced, switch to Spectator in multiplayer and send fake-whitelist
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer logins are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs for every joining player before the replacement check, so hiding visuals are synced
        // even for players who were never replaced.
        HIDING.syncVisualState(player);

        MinecraftServer server = player.m_20194_();
        WorldData data = WorldData.get(player.m_284548_());
        // Players who are not in the world's replacedPlayers set stop here.
        if (!data.replacedPlayers.contains(player.m_20148_())) return;

        // A replaced player is switched to spectator only in a multiplayer session; in
        // single-player their game mode is left unchanged.
        if (isMultiplayerSession(server)) {
            player.m_143403_(GameType.SPECTATOR);
        }

        // Reset any in-progress final event without clearing the replacedPlayers set.
        HomeData home = data.homes.get(player.m_20148_());
        // A final event cannot carry on after reconnecting, so it is marked inactive and IDLE
        // while the player's replacement status is kept.
        if (home != null) {
            home.isFinalEventActive = false;
            home.eventState = FinalEventState.IDLE;
        }

        // Send the fake-whitelist screen packet to the reconnecting player.
        FriendlyByteBuf buf = PacketBuffers.create();
        // Packet layout is the player name (at most 64 characters) followed by the multiplayer
        // flag; fake_whitelist_test below writes exactly the same layout.
        buf.m_130072_(player.m_36316_().getName(), 64);
        buf.writeBoolean(isMultiplayerSession(server));
        ForgeNetwork.sendToClient(player, ModPackets.FAKE_WHITELIST, buf);

        // The replacedPlayers set stays intact until the replacement_clear debug action removes it.
        data.m_77762_();
        LOGGER.info("Showing world-scoped replacement screen to {}", player.m_36316_().getName());
    }

    // Player leave: preserve replacement state; clean up local hiding only
    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HomeData home = HOMES.getHome(player).orElse(null);
        // Do NOT stop an active replacement event on disconnect — the player must
        // be able to reconnect and see the fake-whitelist screen.
        // Only stop non-replacement active events.
        if (home != null && home.isFinalEventActive
                && !WorldData.get(player.m_284548_()).replacedPlayers.contains(player.m_20148_())) {
            EVENTS.stop(player, home);
        }
        // Clean up hiding state
        HIDING.disconnect(player);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A respawn interrupts any event in progress, so it uses the same cleanup as a dimension
        // change.
        if (event.getEntity() instanceof ServerPlayer player) cleanupInterruptedEvent(player);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension takes the player away from the home, so the event or its pieces are
        // torn down.
        if (event.getEntity() instanceof ServerPlayer player) cleanupInterruptedEvent(player);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // When the level's m_5776_() is true, the handler does nothing.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // A suppressed entity is both refused entry through cancellation and removed through
        // m_146870_.
        if (ENVIRONMENT.shouldSuppress(entity)) {
            // Cancel the join and discard the suppressed entity.
            event.setCanceled(true);
            entity.m_146870_();
            return;
        }
        // Every ReplacementEntity that joins a level is handed to MONSTERS.reconcileLoaded,
        // including ones loaded back from saved chunks.
        if (entity instanceof ReplacementEntity monster) MONSTERS.reconcileLoaded(monster);
    }

    // Server stopping: clean up all player states
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Hiding and monster shutdown run before the null check, so they happen even when
        // m_129783_() returns null; ENVIRONMENT.stopAll runs on both paths.
        HIDING.shutdown(server);
        MONSTERS.shutdown(server);
        if (server.m_129783_() == null) {
            ENVIRONMENT.stopAll(server);
            return;
        }
        WorldData data = WorldData.get(server.m_129783_());
        for (HomeData home : data.homes.values()) {
            // This mirrors the logout rule: events for replaced owners are left active, and all
            // other active events are reset to IDLE before the world is saved.
            if (home.isFinalEventActive && !data.replacedPlayers.contains(home.ownerUuid)) {
                home.isFinalEventActive = false;
                home.eventState = FinalEventState.IDLE;
            }
        }
        data.m_77762_();
        ENVIRONMENT.stopAll(server);
    }

    /**
     * Any pending hide is cancelled first. If the home has an active event, EVENTS.stop handles
     * the teardown; otherwise the monster, hiding and environment pieces are each cleared
     * directly.
     */
    private void cleanupInterruptedEvent(ServerPlayer player) {
        HIDING.cancel(player);
        HomeData home = HOMES.getHome(player).orElse(null);
        if (home != null && home.isFinalEventActive) EVENTS.stop(player, home);
        else { MONSTERS.remove(player); HIDING.exit(player); ENVIRONMENT.stop(player); }
    }

    /**
     * Counts as multiplayer when m_129792_() is false or more than one player is listed. For
     * example, with m_129792_() true, two players gives true and one player gives false.
     */
    public static boolean isMultiplayerSession(MinecraftServer server) { return !server.m_129792_() || server.m_6846_().m_11314_().size() > 1; }

    /**
     * Dispatches one client action string. Hide toggles and replacement_spectate are handled
     * without debug permission; every other action needs the sender in data.debugEnabled.
     */
    private void handleClientAction(ServerPlayer player, String action) {
        WorldData data = WorldData.get(player.m_284548_());
        // Computed up front but only checked after the two permission-free actions below.
        boolean authorized = data.debugEnabled.contains(player.m_20148_());

        // Hide toggle is allowed without debug permission.
        if (action.equals("hide_toggle") || action.startsWith("hide_toggle:")) {
            HomeData home = HOMES.getHome(player).orElse(null);
            // Leaving a hide during an active event depends on its state: FAKE_EXIT or
            // WAIT_FOR_PLAYER counts as an expected exit, and any other active state triggers a
            // jumpscare.
            if (HIDING.isHidden(player.m_20148_())) {
                HIDING.exit(player);
                if (home != null && home.isFinalEventActive) {
                    if (home.eventState == FinalEventState.FAKE_EXIT || home.eventState == FinalEventState.WAIT_FOR_PLAYER) EVENTS.playerExitedHiding(player, home);
                    else EVENTS.jumpscare(player, home);
                }
            } else {
                // parseBedPosition returns null for the plain form or for malformed coordinates,
                // in which case the one-argument enter is used.
                BlockPos aimedBed = parseBedPosition(action);
                boolean entered = aimedBed != null ? HIDING.enter(player, home, aimedBed) : HIDING.enter(player, home);
                // Entering a hide while the event sits at HIDE_PROMPT moves the event to its next
                // step.
                if (entered && home != null && home.eventState == FinalEventState.HIDE_PROMPT) EVENTS.next(player, home);
            }
            return;
        }

        // Needs no debug permission, but only switches players who are in replacedPlayers during a
        // multiplayer session.
        if (action.equals("replacement_spectate")) {
            if (data.replacedPlayers.contains(player.m_20148_())
                    && isMultiplayerSession(player.m_20194_())) player.m_143403_(GameType.SPECTATOR);
            return;
        }

        // Everything below requires authorization; a rejected action is echoed back to the player
        // and logged as a warning.
        if (!authorized) {
            player.m_5661_(Component.m_237113_("§c[IFMH Debug] Permission denied for action: " + action), false);
            LOGGER.warn("Rejected debug action {} from {}", action, player.m_36316_().getName());
            return;
        }
        LOGGER.info("Debug action {} requested by {}", action, player.m_36316_().getName());

        // Prefix-based actions are tried first. When that returns false, as for
        // "suspicion_set_abc", the string reaches the switch and its default branch reports it as
        // unknown.
        if (handleExtendedDebugAction(player, data, action)) return;
        switch (action) {
            // "scan" and "home_register" are aliases for immediate registration, while "home_scan"
            // goes through forceRegister instead.
            case "scan", "home_register" -> HOMES.forceRegisterNow(player);
            case "home_scan" -> HOMES.forceRegister(player);
            case "event_start" -> withDebugHome(player, action, home -> EVENTS.start(player, home));
            case "event_next" -> withDebugHome(player, action, home -> EVENTS.next(player, home));
            case "event_previous" -> withDebugHome(player, action, home -> EVENTS.previous(player, home));
            case "event_restart" -> withDebugHome(player, action, home -> { EVENTS.stop(player, home); EVENTS.start(player, home); });
            // Unlike the withDebugHome cases, event_stop works without a home and still clears the
            // monster and hiding state.
            case "event_stop" -> { HomeData eventHome = HOMES.getHome(player).orElse(null); if (eventHome != null) EVENTS.stop(player, eventHome); MONSTERS.remove(player); HIDING.exit(player); debugSuccess(player, action); }
            case "clear_home" -> HOMES.clear(player);
            case "home_bedmissing" -> { HOMES.beginBedMissing(player); debugSuccess(player, action); }
            case "home_abandon" -> { HOMES.abandon(player); debugSuccess(player, action); }
            case "candidate_clear" -> { data.candidates.remove(player.m_20148_()); data.m_77762_(); debugSuccess(player, action); }
            case "home_inspect" -> { HomeData home = HOMES.getHome(player).orElse(null); player.m_5661_(Component.m_237113_(home == null ? "§e[IFMH Debug] Home: NONE" : "§e[IFMH Debug] Home #" + home.homeId + " | " + home.status + " | stage=" + home.dangerStage + " | suspicion=" + home.suspicionValue + " | event=" + home.eventState + " | bed=" + home.primaryBedPosition), false); }
            case "monster_spawn" -> withDebugHome(player, action, home -> MONSTERS.spawnDebug(player, home));
            case "monster_search" -> withDebugHome(player, action, home -> MONSTERS.setState(player, home, ReplacementState.SEARCHING));
            case "monster_remove" -> { MONSTERS.remove(player); debugSuccess(player, action); }
            // When no event is running, one is started first so that the jumpscare has event
            // context.
            case "jumpscare" -> withDebugHome(player, action, home -> { if (!home.isFinalEventActive) EVENTS.start(player, home); EVENTS.jumpscare(player, home); });
            case "debug_hide_toggle" -> { HIDING.debugToggle(player, HOMES.getHome(player).orElse(null)); debugSuccess(player, action); }
            case "hide_enter" -> withDebugHome(player, action, home -> { if (!HIDING.isHidden(player.m_20148_())) HIDING.debugToggle(player, home); });
            case "hide_exit" -> { HIDING.exit(player); debugSuccess(player, action); }
            // Adding the player to replacedPlayers means their next login takes the replaced path
            // in onPlayerJoin.
            case "replacement_apply" -> withDebugHome(player, action, home -> { home.isCompromised = true; data.replacedPlayers.add(player.m_20148_()); data.m_77762_(); });
            // Undoes replacement_apply's set entry, then tears down the event, monster and hiding
            // state.
            case "replacement_clear" -> { data.replacedPlayers.remove(player.m_20148_()); HomeData home = HOMES.getHome(player).orElse(null); if (home != null) EVENTS.stop(player, home); MONSTERS.remove(player); HIDING.exit(player); data.m_77762_(); debugSuccess(player, action); }
            case "fake_whitelist_test" -> {
                FriendlyByteBuf buf = PacketBuffers.create();
                buf.m_130072_(player.m_36316_().getName(), 64);
                buf.writeBoolean(isMultiplayerSession(player.m_20194_()));
                ForgeNetwork.sendToClient(player, ModPackets.FAKE_WHITELIST, buf);
                debugSuccess(player, action);
            }
            default -> player.m_5661_(Component.m_237113_("§c[IFMH Debug] Unknown action: " + action), false);
        }
    }

    /**
     * Returns true once a prefix is recognised, even when the nested action reports failure. It
     * returns false only when no prefix matches or a number cannot be parsed.
     */
    private boolean handleExtendedDebugAction(ServerPlayer player, WorldData data, String action) {
        if (action.startsWith("suspicion_set_")) {
            Integer value = parseDebugNumber(action, "suspicion_set_");
            if (value == null) return false;
            setDebugSuspicion(player, action, value);
            return true;
        }
        if (action.equals("suspicion_plus_10") || action.equals("suspicion_minus_10")) {
            // The result is clamped to 0..100, so 95 plus 10 stores 100 and 5 minus 10 stores 0.
            int delta = action.equals("suspicion_plus_10") ? 10 : -10;
            withDebugHome(player, action, home -> {
                home.suspicionValue = Math.max(0, Math.min(100, home.suspicionValue + delta));
                data.m_77762_();
            });
            return true;
        }
        if (action.startsWith("danger_stage_")) {
            Integer level = parseDebugNumber(action, "danger_stage_");
            if (level == null) return false;
            withDebugHome(player, action, home -> {
                // The level is clamped to 0..5 and suspicion is set to the matching threshold. For
                // example, danger_stage_7 becomes 5 with finalEventThreshold, and danger_stage_-2
                // becomes 0 with suspicion 0.
                int safeLevel = Math.max(0, Math.min(5, level));
                home.dangerStage = DangerStage.fromLevel(safeLevel);
                home.suspicionValue = switch (safeLevel) {
                    case 1 -> CONFIG.danger.observingThreshold;
                    case 2 -> CONFIG.danger.approachingThreshold;
                    case 3 -> CONFIG.danger.testingThreshold;
                    case 4 -> CONFIG.danger.preBreachThreshold;
                    case 5 -> CONFIG.danger.finalEventThreshold;
                    default -> 0;
                };
                data.m_77762_();
            });
            return true;
        }
        if (action.startsWith("monster_state_")) {
            String raw = action.substring("monster_state_".length());
            try {
                // valueOf needs the exact enum constant name. An unknown name gets a chat message,
                // and true is still returned so the switch does not also report it.
                ReplacementState state = ReplacementState.valueOf(raw);
                withDebugHome(player, action, home -> MONSTERS.setState(player, home, state));
            } catch (IllegalArgumentException exception) {
                player.m_5661_(Component.m_237113_("§c[IFMH Debug] Unknown monster state: " + raw), false);
            }
            return true;
        }
        if (action.startsWith("event_state_")) {
            String raw = action.substring("event_state_".length());
            try {
                FinalEventState state = FinalEventState.valueOf(raw);
                withDebugHome(player, action, home -> EVENTS.debugEnter(player, home, state));
            } catch (IllegalArgumentException exception) {
                player.m_5661_(Component.m_237113_("§c[IFMH Debug] Unknown event state: " + raw), false);
            }
            return true;
        }
        // Every haunt_ prefix goes through withDebugHome, so an unrecognised haunt name does
        // nothing in runDebugHaunting yet is still reported as executed.
        if (action.startsWith("haunt_")) {
            withDebugHome(player, action, home -> runDebugHaunting(player, data, home, action));
            return true;
        }
        return false;
    }

    /**
     * The value is clamped to 0..100, so suspicion_set_150 stores 100.
     */
    private void setDebugSuspicion(ServerPlayer player, String action, int value) {
        withDebugHome(player, action, home -> {
            home.suspicionValue = Math.max(0, Math.min(100, value));
            WorldData.get(player.m_284548_()).m_77762_();
        });
    }

    /**
     * Returns null for a missing or non-numeric suffix; "suspicion_set_" alone parses an empty
     * string, fails, and yields null.
     */
    private static Integer parseDebugNumber(String action, String prefix) {
        try { return Integer.parseInt(action.substring(prefix.length())); }
        catch (NumberFormatException exception) { return null; }
    }

    private void runDebugHaunting(ServerPlayer player, WorldData data, HomeData home, String action) {
        // Sounds and effects are placed at the home's first entrance when one exists, and at the
        // player's position otherwise.
        BlockPos position = home.entrancePositions != null && !home.entrancePositions.isEmpty() ?
                home.entrancePositions.get(0).toBlockPos() : player.m_20183_();

        switch (action) {
            case "haunt_knock" -> player.m_284548_().m_5594_(null, position,
                    SoundEvents.f_12599_,
                    SoundSource.HOSTILE, 0.75f, 0.62f);

            case "haunt_footsteps" -> player.m_284548_().m_5594_(null, position,
                    SoundEvents.f_12638_,
                    SoundSource.HOSTILE, 0.9f, 0.52f);

            case "haunt_silhouette" ->
                    MONSTERS.spawnSilhouette(player, home);

            // Replays the newest remembered message to this player only, formatted as "<name>
            // text" so it reads like the player's own chat line.
            case "haunt_chat" -> {
                ArrayDeque<String> memories = data.chatMemories.get(player.m_20148_());
                if (memories != null && !memories.isEmpty()) {
                    player.m_5661_(Component.m_237113_(
                            "<" + player.m_7755_().getString() + "> " +
                                    memories.peekLast()), false);
                } else {
                    player.m_5661_(Component.m_237115_("debug.melrofen.no_chat_memory"), false);
                }
            }
        }
    }


    /**
     * "hide_toggle:10,64,-3" yields BlockPos(10,64,-3). Anything other than exactly three integer
     * parts, such as "hide_toggle:1,2", yields null.
     */
    private static BlockPos parseBedPosition(String action) {
        if (!action.startsWith("hide_toggle:")) return null;
        String[] raw = action.substring("hide_toggle:".length()).split(",");
        if (raw.length != 3) return null;
        try { return new BlockPos(Integer.parseInt(raw[0]), Integer.parseInt(raw[1]), Integer.parseInt(raw[2])); }
        catch (NumberFormatException ignored) { return null; }
    }

    /**
     * HOMES.withDebugHome supplies the home. A RuntimeException from the operation is logged and
     * reported with its simple class name instead of propagating, and the success message is sent
     * only after the operation returns.
     */
    private void withDebugHome(ServerPlayer player, String action, Consumer<HomeData> operation) {
        HOMES.withDebugHome(player, home -> { try { operation.accept(home); debugSuccess(player, action); } catch (RuntimeException exception) { LOGGER.error("Debug action {} failed for {}", action, player.m_36316_().getName(), exception); player.m_5661_(Component.m_237113_("§c[IFMH Debug] " + action + " failed: " + exception.getClass().getSimpleName()), false); } });
    }

    /**
     * Sends a chat line and writes a log entry, so each completed debug action is recorded in both
     * places.
     */
    private void debugSuccess(ServerPlayer player, String action) { player.m_5661_(Component.m_237113_("§a[IFMH Debug] Executed: " + action), false); LOGGER.info("Debug action {} completed for {}", action, player.m_36316_().getName()); }


    /**
     * Unauthorized players get a packet holding only false. Authorized players get true, the
     * status text, a bounds flag and, when bounds exist, the box and entrance list.
     */
    private void syncDebugHud(MinecraftServer server) {
        WorldData data = WorldData.get(server.m_129783_());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean authorized = data.debugEnabled.contains(player.m_20148_());
            if (!authorized) {
                FriendlyByteBuf disabled = PacketBuffers.create(); disabled.writeBoolean(false);
                ForgeNetwork.sendToClient(player, ModPackets.DEBUG_SYNC, disabled); continue;
            }
            HomeData home = data.homes.get(player.m_20148_());
            String text;
            // A player without a home gets a short text and no bounds section.
            if (home == null) text = "MelroFen Debug\nHome State: NONE";
            else {
                String monster = MONSTERS.debugStatus(player);
                text = "MelroFen Debug\n" + "Home State: " + home.status + "\n" +
                        "Home ID: " + home.homeId + "\n" +
                        "Dimension: " + home.dimensionId + "\n" +
                        "Center: " + home.centerPosition + "\n" +
                        "Primary Bed: " + home.primaryBedPosition + "\n" +
                        "Entrances: " + home.entrancePositions.size() + "\n" +
                        "Interior Samples: " + home.sampledInteriorPositions.size() + "\n" +
                        "Danger Stage: " + home.dangerStage + "\n" +
                        "Suspicion: " + home.suspicionValue + "/100\n" +
                        "Event State: " + home.eventState + "\n" +
                        "Monster State: " + monster;
            }
            FriendlyByteBuf buf = PacketBuffers.create();
            // The text is written with a 4096-character limit; this field order is the layout the
            // receiver must read.
            buf.writeBoolean(true); buf.m_130072_(text, 4096);
            buf.writeBoolean(home != null && home.boundingBox != null);
            if (home != null && home.boundingBox != null) {
                BoundsData bounds = home.boundingBox;
                buf.writeInt(bounds.minX()); buf.writeInt(bounds.minY()); buf.writeInt(bounds.minZ());
                buf.writeInt(bounds.maxX()); buf.writeInt(bounds.maxY()); buf.writeInt(bounds.maxZ());
                // At most 64 entrances are sent, so a home with 100 entrances sends a count of 64
                // followed by the first 64 positions.
                int count = Math.min(64, home.entrancePositions.size()); buf.m_130130_(count);
                for (int i = 0; i < count; i++) buf.m_130064_(home.entrancePositions.get(i).toBlockPos());
            }
            ForgeNetwork.sendToClient(player, ModPackets.DEBUG_SYNC, buf);
        }
    }
}
