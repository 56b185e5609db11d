// Stand-in for Minecraft's HorizontalDirectionalBlock (net.minecraft.world.level.block): a block with a horizontal facing.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HorizontalDirectionalBlock extends Block {
    /** facing. */
    public static final DirectionProperty f_54117_ = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Minecraft's takes a Properties object; this stub's takes id, shapes and defaults.
     */
    protected HorizontalDirectionalBlock(String id, VoxelShape shape, VoxelShape outline, boolean hasBlockEntity, Object... propertyDefaults) {
        super(id, shape, outline, hasBlockEntity, propertyDefaults);
    }
}
