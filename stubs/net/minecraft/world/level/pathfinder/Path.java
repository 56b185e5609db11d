// Stand-in for Minecraft's Path (net.minecraft.world.level.pathfinder): only the members the mod calls, plus host glue.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    /** Host glue: a path through the nodes toward the target; reached says whether the last node is the target. */
    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** isDone: every node has been walked. */
    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }

    /** getNextNodePos */
    public BlockPos m_77400_() {
        return nodes.get(nextNodeIndex).m_77288_();
    }

    /** getEndNode, or null for an empty path. */
    public Node m_77395_() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** canReach: the path ends at the requested target. */
    public boolean m_77403_() {
        return reached;
    }

    /** Host glue: the requested target. */
    public BlockPos target() {
        return target;
    }

    /** Host glue: the node to walk to next, or null when done. */
    public Node nextNode() {
        return m_77392_() ? null : nodes.get(nextNodeIndex);
    }

    /** Host glue: marks the next node as walked. */
    public void advance() {
        nextNodeIndex++;
    }
}
