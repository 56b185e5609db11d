// Stand-in for Minecraft's EntityHitResult (net.minecraft.world.phys): a ray that met an entity. The host makes none; a mixin reads it.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class EntityHitResult extends HitResult {
    public abstract Entity m_82443_();
}
