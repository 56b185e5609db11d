// Stand-in for Minecraft's path Node (net.minecraft.world.level.pathfinder): one block of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    /** Host glue: block coordinates of the node. */
    public final int x;
    public final int y;
    public final int z;

    /** Host glue: a node at the block. */
    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** asBlockPos */
    public BlockPos m_77288_() {
        return new BlockPos(x, y, z);
    }
}
