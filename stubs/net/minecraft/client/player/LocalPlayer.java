// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player this client controls, a copy of its server-side twin kept in step by the host.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    /** Host glue: the local copy of the given server player, with its profile (UUID and name). */
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_());
    }

    /** Closes the open container: its screen goes away. */
    public void m_6915_() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91080_ instanceof AbstractContainerScreen) client.m_91152_(null);
    }
}
