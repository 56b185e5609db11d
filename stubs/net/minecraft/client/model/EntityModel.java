// Stand-in for Minecraft's EntityModel (net.minecraft.client.model): a model posed from an entity each frame.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** The attack swing progress, 0 to 1. */
    public float f_102608_;
    /** Whether the entity rides something. */
    public boolean f_102609_;

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
