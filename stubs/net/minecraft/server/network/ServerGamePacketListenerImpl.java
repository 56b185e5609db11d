// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): the connection a mixin targets.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** player: the connection's player. */
    public ServerPlayer f_9743_;
}
