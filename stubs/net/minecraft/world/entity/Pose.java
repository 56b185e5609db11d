// Stand-in for Minecraft's Pose (net.minecraft.world.entity): the poses the mod and the host use.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    SLEEPING,
    SWIMMING
}
