// Stand-in for Minecraft's ClipContext (net.minecraft.world.level): a ray segment and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    // Host glue: the segment's ends, and the shape of a block as this context sees it.
    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    public VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.m_60812_(level, pos) : state.outlineShape(level, pos);
    }

    /** Which block shape stops the ray: what entities collide with, or the outline a player aims at. */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Which fluids stop the ray (the stand-in world holds no fluids). */
    public enum Fluid {
        NONE,
        ANY
    }
}
