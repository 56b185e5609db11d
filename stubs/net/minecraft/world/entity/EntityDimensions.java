// Stand-in for Minecraft's EntityDimensions (net.minecraft.world.entity): only the members the mod calls, plus host glue.
package net.minecraft.world.entity;

public final class EntityDimensions {
    private final float width;
    private final float height;

    private EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    /** Host glue: width in blocks. */
    public float width() {
        return width;
    }

    /** Host glue: height in blocks. */
    public float height() {
        return height;
    }
}
