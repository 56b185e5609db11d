// Stand-in for Minecraft's DefaultRandomPos (net.minecraft.world.entity.ai.util): only the member the mod calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * getPos: a random spot within the horizontal and vertical range of the mob where it can stand
     * (feet and head free, solid floor), as the bottom centre of the block; null after ten misses.
     */
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        Level level = mob.m_9236_();
        BlockPos origin = mob.m_20183_();
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = origin.m_123341_() + mob.m_217043_().nextIntBetween(-horizontal, horizontal);
            int y = origin.m_123342_() + mob.m_217043_().nextIntBetween(-vertical, vertical);
            int z = origin.m_123343_() + mob.m_217043_().nextIntBetween(-horizontal, horizontal);
            BlockPos feet = new BlockPos(x, y, z);
            BlockPos head = new BlockPos(x, y + 1, z);
            BlockPos floor = new BlockPos(x, y - 1, z);
            if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                    && level.m_8055_(head).m_60812_(level, head).m_83281_()
                    && !level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }
}
