// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): reads block states, and clips a ray through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The clip here tests only block shapes and ignores the context's fluid mode, while Minecraft's
 * clip also stops at fluid shapes when that mode asks for them.
 */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    /**
     * Follows the segment from the context's start to its end block by block, and stops at the
     * first block shape (collision or outline, as the context asks) the segment enters. A segment
     * that meets nothing gives a MISS at its end.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-14D) return miss(to, delta);

        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_);
        int endY = (int) Math.floor(to.f_82480_);
        int endZ = (int) Math.floor(to.f_82481_);
        int stepX = (int) Math.signum(delta.f_82479_);
        int stepY = (int) Math.signum(delta.f_82480_);
        int stepZ = (int) Math.signum(delta.f_82481_);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.f_82479_);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.f_82480_);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.f_82481_);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 : x) - from.f_82479_) / delta.f_82479_;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 : y) - from.f_82480_) / delta.f_82480_;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 : z) - from.f_82481_) / delta.f_82481_;
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);

        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(pos, context.shape(m_8055_(pos), this, pos), from, delta);
            if (hit != null) return hit;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return miss(to, delta);
    }

    private static BlockHitResult miss(Vec3 to, Vec3 delta) {
        // The miss face is the direction nearest to end minus start, while Minecraft takes the one
        // nearest to start minus end.
        return new BlockHitResult(nearest(delta), BlockPos.m_274446_(to), true);
    }

    /** Where the segment first enters one of the shape's boxes, within the segment, or null. */
    private static BlockHitResult clipBlock(BlockPos pos, VoxelShape shape, Vec3 from, Vec3 delta) {
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        for (AABB local : shape.boxes()) {
            AABB box = local.move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            double enter = Double.NEGATIVE_INFINITY;
            double exit = Double.POSITIVE_INFINITY;
            Direction face = null;
            double[] origin = {from.f_82479_, from.f_82480_, from.f_82481_};
            double[] d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            Direction[] lowFaces = {Direction.WEST, Direction.DOWN, Direction.NORTH};
            Direction[] highFaces = {Direction.EAST, Direction.UP, Direction.SOUTH};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                if (Math.abs(d[axis]) < 1.0E-12D) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) missed = true;
                    continue;
                }
                double t1 = (min[axis] - origin[axis]) / d[axis];
                double t2 = (max[axis] - origin[axis]) / d[axis];
                double near = Math.min(t1, t2);
                double far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    face = d[axis] > 0 ? lowFaces[axis] : highFaces[axis];
                }
                exit = Math.min(exit, far);
            }
            if (missed || enter > exit || exit < 0.0D || enter > 1.0D) continue;
            double t = Math.max(0.0D, enter);
            if (enter < 0.0D || face == null) face = nearest(delta).m_122424_();
            if (t < bestT) {
                bestT = t;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(bestFace, pos, false);
    }

    /** The direction closest to the vector. */
    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = v.f_82479_ * direction.stepX() + v.f_82480_ * direction.stepY() + v.f_82481_ * direction.stepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
