// Stand-in for Minecraft's TrapDoorBlock (net.minecraft.world.level.block): a hatch lying at the bottom of its block that swings up when open.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    // Host glue: a trapdoor block called `id`.
    public TrapDoorBlock(String id) {
        super(id, VoxelShape.block(), VoxelShape.block(), false, f_54117_, Direction.NORTH, BlockStateProperties.f_61446_, false);
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61446_) ? VoxelShape.empty() : outlineShape(state);
    }

    @Override
    public VoxelShape outlineShape(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61446_) ? plate(state.m_61143_(f_54117_).m_122424_(), 3, 16) : plate(Direction.DOWN, 3, 16);
    }
}
