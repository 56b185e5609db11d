// Stand-in for Minecraft's Abilities (net.minecraft.world.entity.player): only the flag the mod reads.
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying: set while the player flies (spectators always do). */
    public boolean f_35935_;
}
