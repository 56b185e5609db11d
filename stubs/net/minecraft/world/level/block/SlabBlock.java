// Stand-in for Minecraft's SlabBlock (net.minecraft.world.level.block): a half block at the bottom or top, or a double slab.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    private static final VoxelShape BOTTOM = VoxelShape.boxes(new double[]{0, 0, 0, 16, 8, 16});
    private static final VoxelShape TOP = VoxelShape.boxes(new double[]{0, 8, 0, 16, 16, 16});

    // Host glue: a slab block called `id`.
    public SlabBlock(String id) {
        super(id, BOTTOM, BOTTOM, false, BlockStateProperties.f_61397_, SlabType.BOTTOM);
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return switch (state.m_61143_(BlockStateProperties.f_61397_)) {
            case BOTTOM -> BOTTOM;
            case TOP -> TOP;
            case DOUBLE -> VoxelShape.block();
        };
    }

    @Override
    public VoxelShape outlineShape(BlockState state) {
        return collisionShape(state);
    }
}
