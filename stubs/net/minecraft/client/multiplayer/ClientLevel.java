// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's view of a level; here it reads the blocks of the integrated server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Host glue: the client's copy of the given server level. */
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
    }

    /** Closes the connection this level came from: the client leaves the world. */
    public void m_7462_() {
        Minecraft.m_91087_().m_91399_();
    }
}
