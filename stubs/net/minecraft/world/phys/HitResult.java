// Stand-in for Minecraft's HitResult (net.minecraft.world.phys): what a ray pick or clip found.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type m_6662_();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
