// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): only the members the mod calls, plus host glue.
package net.minecraft.server.level;

import java.util.Locale;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import standin.HostOut;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final boolean hasClient;

    /** Host glue: a player of the server in the level; hasClient is true for the player whose client runs here. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, boolean hasClient) {
        super(level, profile);
        this.server = server;
        this.hasClient = hasClient;
    }

    /** Host glue: whether this player's client runs in this JVM (the local player). */
    public boolean hasClient() {
        return hasClient;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** setGameMode: prints the change; false when the player already had that mode. */
    public boolean m_143403_(GameType mode) {
        if (gameMode() == mode) return false;
        setGameModeField(mode);
        HostOut.line("[game mode] " + m_36316_().getName() + ": " + mode.name().toLowerCase(Locale.ROOT));
        return true;
    }

    /** Host glue: sets the game mode without a message (a returning player keeps theirs). */
    public void forceGameMode(GameType mode) {
        setGameModeField(mode);
    }

    /** displayClientMessage: a chat line, or the action bar. */
    public void m_5661_(Component message, boolean actionBar) {
        show((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** playNotifySound: a sound only this player hears. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        show("[sound] " + sound.location() + " heard only by " + m_36316_().getName());
    }

    /** Host glue: an error line shown to this player (a failed command, for example). */
    public void showError(String text) {
        show("[error] " + text);
    }

    /** Host glue: prints what this player sees; lines for a remote player name the player first. */
    public void show(String text) {
        HostOut.line(hasClient ? text : "[to " + m_36316_().getName() + "] " + text);
    }

    @Override
    public void sleepIn(BlockPos bed) {
        super.sleepIn(bed);
        HostOut.line("[sleep] " + m_36316_().getName() + " lies down in the bed at " + bed.m_123341_() + ", " + bed.m_123342_() + ", " + bed.m_123343_());
    }

    @Override
    public void wakeUp() {
        if (!m_5803_()) return;
        super.wakeUp();
        HostOut.line("[sleep] " + m_36316_().getName() + " wakes up");
    }
}
