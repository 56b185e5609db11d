package com.melrofen.home;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Saved form of a home's bounds; Gson stores it inside HomeData and HomeCandidate.
 */
public record BoundsData(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public static BoundsData of(BoundingBox box) { return new BoundsData(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()); }
    public BoundingBox toBlockBox() { return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ); }
}
