// Stand-in for Minecraft's Monster (net.minecraft.world.entity.monster): hostile mobs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    /** Host glue (as in Minecraft, protected there): a hostile mob of the type. */
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
