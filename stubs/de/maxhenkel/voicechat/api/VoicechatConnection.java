// Stand-in for the Simple Voice Chat API's VoicechatConnection (de.maxhenkel.voicechat.api): a player's voice connection, only the members the mod calls.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {
    private final ServerPlayer player;

    /** Host glue: the connection of the given player. */
    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
