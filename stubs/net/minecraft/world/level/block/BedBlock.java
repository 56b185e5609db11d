// Stand-in for Minecraft's BedBlock (net.minecraft.world.level.block): a two-block bed; facing points from the foot to the head.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends HorizontalDirectionalBlock {
    /** part (head or foot). */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART;

    private static final VoxelShape SHAPE = VoxelShape.boxes(new double[]{0, 0, 0, 16, 9, 16});

    // Host glue: a bed block called `id`.
    public BedBlock(String id) {
        super(id, SHAPE, SHAPE, true, f_54117_, Direction.NORTH, f_49440_, BedPart.FOOT);
    }
}
