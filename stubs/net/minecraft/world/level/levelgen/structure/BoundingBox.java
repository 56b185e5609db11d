// Stand-in for Minecraft's BoundingBox (net.minecraft.world.level.levelgen.structure): an inclusive box of block positions.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /** The box of the one block. */
    public BoundingBox(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted bounds are put in order.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int m_162395_() {
        return minX;
    }

    public int m_162396_() {
        return minY;
    }

    public int m_162398_() {
        return minZ;
    }

    public int m_162399_() {
        return maxX;
    }

    public int m_162400_() {
        return maxY;
    }

    public int m_162401_() {
        return maxZ;
    }

    /** Whether the position is inside, edges included. */
    public boolean m_71051_(BlockPos pos) {
        return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
            && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
            && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }
}
