// Stand-in for Minecraft's MobCategory (net.minecraft.world.entity): only the constants the mod and the example host use.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC,
    MONSTER
}
