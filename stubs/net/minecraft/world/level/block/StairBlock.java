// Stand-in for Minecraft's StairBlock (net.minecraft.world.level.block): a bottom half plus a raised back half toward its facing.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends HorizontalDirectionalBlock {
    // Host glue: a stair block called `id`.
    public StairBlock(String id) {
        super(id, VoxelShape.block(), VoxelShape.block(), false, f_54117_, Direction.NORTH);
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        double[] bottom = {0, 0, 0, 16, 8, 16};
        double[] back = switch (state.m_61143_(f_54117_)) {
            case SOUTH -> new double[]{0, 8, 8, 16, 16, 16};
            case WEST -> new double[]{0, 8, 0, 8, 16, 16};
            case EAST -> new double[]{8, 8, 0, 16, 16, 16};
            default -> new double[]{0, 8, 0, 16, 16, 8};
        };
        return VoxelShape.boxes(bottom, back);
    }

    @Override
    public VoxelShape outlineShape(BlockState state) {
        return collisionShape(state);
    }
}
