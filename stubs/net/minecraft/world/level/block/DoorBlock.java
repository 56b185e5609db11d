// Stand-in for Minecraft's DoorBlock (net.minecraft.world.level.block): a two-block door that opens and closes.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends HorizontalDirectionalBlock {
    // Host glue: the door's own properties.
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    // Host glue: a door block called `id` whose sounds are `<soundPrefix>.open` and `.close`.
    public DoorBlock(String id, String soundPrefix) {
        super(id, VoxelShape.block(), VoxelShape.block(), false,
            f_54117_, Direction.NORTH, OPEN, false, HALF, DoubleBlockHalf.LOWER);
        this.openSound = SoundEvent.m_262824_(new ResourceLocation(soundPrefix + ".open"));
        this.closeSound = SoundEvent.m_262824_(new ResourceLocation(soundPrefix + ".close"));
    }

    /**
     * Opens or closes the door the state belongs to, unless it already is so; the other half
     * follows (the level keeps the halves in step) and the door sound plays.
     */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(OPEN) == open) return;
        level.m_7731_(pos, state.m_61124_(OPEN, open), 10);
        level.m_5594_(null, pos, open ? openSound : closeSound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** A closed door is a thin plate on the side opposite its facing; an open one is swung to the side and lets everything pass. */
    @Override
    public VoxelShape collisionShape(BlockState state) {
        return state.m_61143_(OPEN) ? VoxelShape.empty() : outlineShape(state);
    }

    @Override
    public VoxelShape outlineShape(BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        return plate(state.m_61143_(OPEN) ? clockwise(facing) : facing.m_122424_(), 3, 16);
    }

    private static Direction clockwise(Direction facing) {
        return switch (facing) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> facing;
        };
    }
}
