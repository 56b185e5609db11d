// Stand-in for Minecraft's HitResult (net.minecraft.world.phys): what a ray pick or clip found.
package net.minecraft.world.phys;

public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type m_6662_();

    // Host glue: the point where the ray stopped.
    public Vec3 location() {
        return location;
    }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
