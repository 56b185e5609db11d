// Stand-in for the Simple Voice Chat API's ServerPlayer (de.maxhenkel.voicechat.api): the speaking player, only the members the mod calls.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {
    private final net.minecraft.server.level.ServerPlayer player;

    /** Host glue: wraps the Minecraft player who speaks. */
    public ServerPlayer(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    public UUID getUuid() {
        return player.m_20148_();
    }
}
