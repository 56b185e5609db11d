// Stand-in for Minecraft's FenceGateBlock (net.minecraft.world.level.block): a gate across the middle of its block, 1.5 blocks tall to collide with when shut.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    // Host glue: a fence gate block called `id`.
    public FenceGateBlock(String id) {
        super(id, VoxelShape.block(), VoxelShape.block(), false, f_54117_, Direction.NORTH, BlockStateProperties.f_61446_, false);
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61446_) ? VoxelShape.empty() : across(state, 24);
    }

    @Override
    public VoxelShape outlineShape(BlockState state) {
        return across(state, 16);
    }

    private static VoxelShape across(BlockState state, double height) {
        Direction facing = state.m_61143_(f_54117_);
        boolean alongX = facing == Direction.NORTH || facing == Direction.SOUTH;
        return alongX
            ? VoxelShape.boxes(new double[]{0, 0, 6, 16, height, 10})
            : VoxelShape.boxes(new double[]{6, 0, 0, 10, height, 16});
    }
}
