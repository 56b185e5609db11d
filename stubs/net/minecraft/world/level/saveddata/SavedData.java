// Stand-in for Minecraft's SavedData (net.minecraft.world.level.saveddata): world data that is written when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** Writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** Marks the data as changed, so the next save writes it. */
    public void m_77762_() {
        dirty = true;
    }

    // Host glue: whether the data changed since it was last written, and clearing that after a write.
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
