// Stand-in for Minecraft's PathfinderMob (net.minecraft.world.entity): the mob base the mod extends.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
