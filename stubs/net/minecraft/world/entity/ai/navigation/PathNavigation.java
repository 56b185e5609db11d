// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation): only the members the mod calls, plus host glue.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Plans a straight line of blocks from the mob to the target (stepping up at most one block and down
 * at most three per block) and walks it, one step a tick at the mob's speed. A blocked line gives a
 * partial path that ends before the obstacle.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** createPath to a block; null when not even the first step can be planned. */
    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos start = mob.m_20183_();
        double range = mob.attributeValue(Attributes.f_22277_);
        int dx = target.m_123341_() - start.m_123341_();
        int dz = target.m_123343_() - start.m_123343_();
        if (Math.sqrt((double) dx * dx + (double) dz * dz) > range + 8.0) return null;
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node(start.m_123341_(), start.m_123342_(), start.m_123343_()));
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        int y = start.m_123342_();
        for (int i = 1; i <= steps; i++) {
            int x = start.m_123341_() + (int) Math.round(dx * (double) i / steps);
            int z = start.m_123343_() + (int) Math.round(dz * (double) i / steps);
            double wantedY = start.m_123342_() + (target.m_123342_() - start.m_123342_()) * (double) i / steps;
            Integer chosen = null;
            for (int candidate = y + 1; candidate >= y - 3; candidate--) {
                if (!canStand(x, candidate, z)) continue;
                if (chosen == null || Math.abs(candidate - wantedY) < Math.abs(chosen - wantedY)) chosen = candidate;
            }
            if (chosen == null) break;
            y = chosen;
            nodes.add(new Node(x, y, z));
        }
        Node last = nodes.get(nodes.size() - 1);
        boolean reached = last.x == target.m_123341_() && last.z == target.m_123343_()
                && Math.abs(last.y - target.m_123342_()) <= Math.max(0, accuracy);
        if (nodes.size() == 1 && !reached) return null;
        return new Path(nodes, target, reached);
    }

    /** moveTo an entity: plans to its block and follows the path. */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_7864_(entity.m_20183_(), 1), speed);
    }

    /** moveTo a planned path at the speed modifier; false for no path or one already walked. */
    public boolean m_26536_(Path path, double speed) {
        if (path == null || path.m_77392_()) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    /** getPath */
    public Path m_26570_() {
        return path;
    }

    /** isDone */
    public boolean m_26571_() {
        return path == null || path.m_77392_();
    }

    /** stop */
    public void m_26573_() {
        path = null;
    }

    /** recomputePath: plans again to the same target from where the mob stands. */
    public void m_26569_() {
        if (path == null) return;
        Path again = m_7864_(path.target(), 0);
        if (again == null || again.m_77392_()) {
            path = null;
        } else {
            path = again;
        }
    }

    /**
     * Host glue: one tick of walking. Moves the mob toward the next node centres by its movement speed
     * times the speed modifier; true when it moved the mob.
     */
    public boolean tick() {
        if (m_26571_()) return false;
        double remaining = speedModifier * mob.attributeValue(Attributes.f_22279_);
        boolean moved = false;
        while (remaining > 1.0E-6 && !path.m_77392_()) {
            Node node = path.nextNode();
            double tx = node.x + 0.5;
            double ty = node.y;
            double tz = node.z + 0.5;
            double ddx = tx - mob.m_20185_();
            double ddy = ty - mob.m_20186_();
            double ddz = tz - mob.m_20189_();
            double distance = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
            if (Math.abs(ddx) > 1.0E-4 || Math.abs(ddz) > 1.0E-4) {
                mob.setRotation((float) Math.toDegrees(Math.atan2(ddz, ddx)) - 90.0F, mob.pitch());
            }
            if (distance <= remaining) {
                mob.setPos(tx, ty, tz);
                remaining -= distance;
                path.advance();
            } else {
                double f = remaining / distance;
                mob.setPos(mob.m_20185_() + ddx * f, mob.m_20186_() + ddy * f, mob.m_20189_() + ddz * f);
                remaining = 0;
            }
            moved = true;
        }
        mob.f_19862_ = false;
        return moved;
    }

    /** Host glue: whether a mob fits standing at the block (feet and head free, solid floor). */
    protected boolean canStand(int x, int y, int z) {
        return passable(new BlockPos(x, y, z)) && passable(new BlockPos(x, y + 1, z))
                && !level.m_8055_(new BlockPos(x, y - 1, z)).m_60812_(level, new BlockPos(x, y - 1, z)).m_83281_();
    }

    /** Host glue: whether the mob can walk through the block. */
    protected boolean passable(BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
