// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): only the members the mod calls, plus host glue.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The players logged in to the server, in the order they joined. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers: a read-only view of the logged-in players. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer by UUID, or null when not logged in. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    /** Host glue: a player logged in. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Host glue: a player logged out. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Host glue: the logged-in player with this name, or null. */
    public ServerPlayer byName(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equals(name)) return player;
        }
        return null;
    }
}
