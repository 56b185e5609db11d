// Stand-in for Minecraft's GroundPathNavigation (net.minecraft.world.entity.ai.navigation): only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Doors change only this straight-line passability check here, not path types of a node evaluator
 * as in Minecraft.
 */
public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors: closed doors count as passable when planning. */
    public void m_26477_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    /** setCanPassDoors: open doors, gates and trapdoors count as passable when planning. */
    public void m_148214_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean passable(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        boolean doorLike = state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof FenceGateBlock
                || state.m_60734_() instanceof TrapDoorBlock;
        if (doorLike && state.m_61138_(BlockStateProperties.f_61446_)) {
            boolean open = state.m_61143_(BlockStateProperties.f_61446_);
            if (open && canPassDoors) return true;
            // Any closed door block passes here, while in Minecraft a mob that opens doors plans
            // only through wooden doors, never iron ones.
            if (!open && canOpenDoors && state.m_60734_() instanceof DoorBlock) return true;
        }
        return super.passable(pos);
    }
}
