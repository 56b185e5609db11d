/*
 * Immutable x, y, z triple used to store block positions in saved data and convert them to and
 * from BlockPos.
 */
package com.melrofen.home;

import net.minecraft.core.BlockPos;

public record BlockPosData(int x, int y, int z) {
    public static BlockPosData of(BlockPos pos) { return new BlockPosData(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }
    public BlockPos toBlockPos() { return new BlockPos(x, y, z); }
}
