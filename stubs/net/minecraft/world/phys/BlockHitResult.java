// Stand-in for Minecraft's BlockHitResult (net.minecraft.world.phys): a ray that met a block face, or missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    // Host glue: a hit on `face` of the block at `pos`; `miss` marks a ray that met nothing.
    public BlockHitResult(Direction face, BlockPos pos, boolean miss) {
        this.direction = face;
        this.blockPos = pos;
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos m_82425_() {
        return blockPos;
    }

    /** The face the ray entered through. */
    public Direction m_82434_() {
        return direction;
    }
}
