// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player as a client sees it, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The skin texture: no skin server here, so the default skin for the player's UUID. */
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }

    /** "slim" or "default": the arm model matching the skin. */
    public String m_108564_() {
        return DefaultPlayerSkin.m_118629_(m_20148_());
    }
}
