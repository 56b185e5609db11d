// Stand-in for Minecraft's ChunkPos (net.minecraft.world.level): only the members the mod calls.
package net.minecraft.world.level;

public final class ChunkPos {
    private ChunkPos() {
    }

    /** A chunk's x and z packed in one long: x in the low 32 bits, z in the high. */
    public static long m_45589_(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }
}
