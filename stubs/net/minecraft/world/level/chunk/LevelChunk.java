// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk): one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    // Host glue: the chunk at chunk coordinates x, z of the level.
    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** The block entities in this chunk, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return level.blockEntitiesIn(chunkX, chunkZ);
    }
}
