// Stand-in for Minecraft's EntityHitResult (net.minecraft.world.phys): a ray that met an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    // Host glue: a hit on `entity` at `location`.
    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }

    public Entity m_82443_() {
        return entity;
    }
}
