// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity): the extra data a chest, barrel, furnace or bed keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    // Host glue: the block entity of the block `state` at `pos`.
    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }
}
