// Stand-in for Minecraft's GameType (net.minecraft.world.level): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
