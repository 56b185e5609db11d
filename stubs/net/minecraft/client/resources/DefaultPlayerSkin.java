// Stand-in for Minecraft's DefaultPlayerSkin (net.minecraft.client.resources): the default skin a UUID gets.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /** The default skin texture for this UUID: slim-armed or wide-armed, chosen by the UUID. */
    public static ResourceLocation m_118627_(UUID uuid) {
        return slim(uuid)
                ? new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png")
                : new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }

    /** "slim" or "default": the arm model of the default skin for this UUID. */
    public static String m_118629_(UUID uuid) {
        return slim(uuid) ? "slim" : "default";
    }

    private static boolean slim(UUID uuid) {
        return (uuid.hashCode() & 1) == 1;
    }
}
