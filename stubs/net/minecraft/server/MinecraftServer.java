// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): only the members the mod calls, plus the host glue that runs the integrated server.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * The integrated server: levels, player list, tick counter, the command dispatcher and the task queue.
 * Everything runs on the caller's thread.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final boolean singlePlayer;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<UUID, PlayerState> leftPlayers = new HashMap<>();
    private Commands commands;
    private int tickCount;
    private boolean running;
    private Vec3 spawnPoint = new Vec3(0.5D, 64.0D, 0.5D);

    /** What the server remembers of a player who logged out, so a rejoin puts them back. */
    private record PlayerState(Vec3 position, float yaw, float pitch, GameType gameMode, int permissionLevel) {
    }

    /** Host glue: a server saving under worldDir, with its overworld. */
    public MinecraftServer(Path worldDir, boolean singlePlayer) {
        this.worldDir = worldDir;
        this.singlePlayer = singlePlayer;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    // ---- what the mod calls ----

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** isSingleplayer */
    public boolean m_129792_() {
        return singlePlayer;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel, or null for a dimension the server does not have. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** levelKeys */
    public Set<ResourceKey<Level>> m_129784_() {
        return levels.keySet();
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** saveEverything: every level writes its dirty saved data. */
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        return true;
    }

    /** Queues a task; tickServer runs the queue. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // ---- host glue ----

    /** Host glue: the folder the world is saved in. */
    public Path worldDir() {
        return worldDir;
    }

    /** Host glue: where new players appear (and respawn). */
    public void setSpawnPoint(double x, double y, double z) {
        this.spawnPoint = new Vec3(x, y, z);
    }

    /** Host glue: whether start was called and stop not yet. */
    public boolean isRunning() {
        return running;
    }

    /** Host glue: builds the command dispatcher and lets the mods register their commands. */
    public void start() {
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.dispatcher()));
        running = true;
    }

    /**
     * Host glue: one server tick. Posts ServerTickEvent START, ticks every level (time advances,
     * entities tick), lets a level whose players have all slept long enough skip to morning, runs the
     * queued tasks, posts END, then counts the tick.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
            skipNightIfAllSlept(level);
        }
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        tickCount++;
    }

    private void runTasks() {
        int budget = 10_000;
        while (!tasks.isEmpty() && budget-- > 0) {
            tasks.poll().run();
        }
    }

    private void skipNightIfAllSlept(ServerLevel level) {
        List<ServerPlayer> inLevel = new ArrayList<>();
        for (ServerPlayer player : playerList.m_11314_()) {
            if (player.m_9236_() == level && !player.m_5833_()) inLevel.add(player);
        }
        if (inLevel.isEmpty()) return;
        for (ServerPlayer player : inLevel) {
            if (!player.m_5803_() || player.m_36318_() < 100) return;
        }
        long next = level.m_46468_() + 24000L;
        level.setDayTime(next - next % 24000L);
        for (ServerPlayer player : inLevel) player.show("[time] The night passes");
        for (ServerPlayer player : inLevel) player.wakeUp();
    }

    /**
     * Host glue: posts ServerStoppingEvent, logs out the players still online (PlayerLoggedOutEvent
     * each, as Minecraft does when it shuts down), then saves every level's dirty saved data.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            logOut(player);
        }
        m_195514_(false, true, true);
        running = false;
    }

    /**
     * Host glue: a player logs in (offline UUID from the name). A player who was here before comes back
     * where they left with the same game mode; a new one appears at the spawn point. The local player of
     * a single-player world gets permission level 4, others 0. Posts PlayerLoggedInEvent.
     */
    public ServerPlayer logIn(String name, boolean hasClient) {
        if (playerList.byName(name) != null) throw new IllegalStateException(name + " is already logged in");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name), hasClient);
        PlayerState before = leftPlayers.remove(id);
        if (before != null) {
            player.m_7678_(before.position().f_82479_, before.position().f_82480_, before.position().f_82481_, before.yaw(), before.pitch());
            player.forceGameMode(before.gameMode());
            player.setPermissionLevel(before.permissionLevel());
        } else {
            player.m_7678_(spawnPoint.f_82479_, spawnPoint.f_82480_, spawnPoint.f_82481_, 0.0F, 0.0F);
            player.setPermissionLevel(hasClient && singlePlayer ? 4 : 0);
        }
        playerList.add(player);
        level.m_7967_(player);
        for (ServerPlayer other : playerList.m_11314_()) {
            other.show("[chat] " + name + " joined the game");
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host glue: posts PlayerLoggedOutEvent, remembers where the player was, and removes them. */
    public void logOut(ServerPlayer player) {
        if (playerList.m_11259_(player.m_20148_()) != player) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.m_5803_()) player.wakeUp();
        leftPlayers.put(player.m_20148_(), new PlayerState(player.m_20182_(), player.m_146908_(), player.pitch(),
                player.gameMode(), player.permissionLevel()));
        playerList.remove(player);
        player.m_146870_();
        for (ServerPlayer other : playerList.m_11314_()) {
            other.show("[chat] " + player.m_36316_().getName() + " left the game");
        }
    }

    /** Host glue: the player respawns at the spawn point (awake, standing); posts PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        if (player.m_5803_()) player.wakeUp();
        player.m_20124_(net.minecraft.world.entity.Pose.STANDING);
        player.m_20256_(Vec3.f_82478_);
        player.m_7678_(spawnPoint.f_82479_, spawnPoint.f_82480_, spawnPoint.f_82481_, 0.0F, 0.0F);
        player.show("[respawn] " + player.m_36316_().getName() + " respawns at "
                + String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", spawnPoint.f_82479_, spawnPoint.f_82480_, spawnPoint.f_82481_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /**
     * Host glue: the player types a command (a leading slash is dropped). It runs through the
     * dispatcher with the player's command source; a syntax error or any exception thrown by the
     * command becomes an error line to that player. Returns the command's result, 0 on failure.
     */
    public int runCommand(ServerPlayer player, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        if (commands == null) {
            player.showError("Unknown command: the server has not started");
            return 0;
        }
        try {
            return commands.dispatcher().execute(input, new CommandSourceStack(player));
        } catch (CommandSyntaxException exception) {
            player.showError(exception.getMessage());
        } catch (RuntimeException exception) {
            String message = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            player.showError("An unexpected error occurred trying to execute that command: " + message);
        }
        return 0;
    }

    /** Host glue: the player says something; posts ServerChatEvent and, unless cancelled, everyone sees it. */
    public void chat(ServerPlayer player, String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) return;
        Component line = Component.m_237113_("<" + player.m_36316_().getName() + "> " + text);
        for (ServerPlayer other : playerList.m_11314_()) {
            other.m_5661_(line, false);
        }
    }

    /**
     * Host glue: the player right-clicks a block. Posts RightClickBlock; when nothing cancels it, a
     * door, trapdoor or fence gate toggles open, and a bed is slept in at night.
     */
    public InteractionResult useBlock(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock door && state.m_61138_(BlockStateProperties.f_61446_)) {
            door.m_153165_(player, level, state, pos, !state.m_61143_(BlockStateProperties.f_61446_));
            return InteractionResult.SUCCESS;
        }
        if ((state.m_60734_() instanceof TrapDoorBlock || state.m_60734_() instanceof FenceGateBlock)
                && state.m_61138_(BlockStateProperties.f_61446_)) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, !state.m_61143_(BlockStateProperties.f_61446_)), 3);
            return InteractionResult.SUCCESS;
        }
        if (state.m_60734_() instanceof BedBlock) {
            long time = level.m_46468_() % 24000L;
            if (time < 12542L || time > 23459L) {
                player.m_5661_(Component.m_237113_("You can sleep only at night"), true);
                return InteractionResult.SUCCESS;
            }
            BlockPos head = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(BedBlock.f_54117_));
            player.sleepIn(head);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Host glue: the player breaks a block. Posts BreakEvent; unless cancelled the block (both halves of a bed) becomes air. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (state.m_60734_() instanceof BedBlock) {
            BlockPos other = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                    ? pos.m_121945_(state.m_61143_(BedBlock.f_54117_).m_122424_())
                    : pos.m_121945_(state.m_61143_(BedBlock.f_54117_));
            if (level.m_8055_(other).m_60734_() instanceof BedBlock) level.m_7731_(other, Blocks.f_50016_.m_49966_(), 3);
        }
        return true;
    }

    /** Host glue: the player hits an entity. Posts AttackEntityEvent; unless cancelled the target is hurt for 1. Returns whether it took damage. */
    public boolean attack(ServerPlayer player, Entity target) {
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
        return target.m_6469_(new DamageSource(player), 1.0F);
    }
}
