// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): only the members the mod calls, plus host glue.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The source of a command typed by a player. */
public class CommandSourceStack {
    private final ServerPlayer player;

    /** Host glue: the source for commands the player types. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return player.m_20194_();
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return player.m_284548_();
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return player.m_20310_(level);
    }

    /** sendSuccess: feedback to the player in chat. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        player.m_5661_(message.get(), false);
    }

    /** sendFailure: an error line to the player. */
    public void m_81352_(Component message) {
        player.showError(message.getString());
    }
}
