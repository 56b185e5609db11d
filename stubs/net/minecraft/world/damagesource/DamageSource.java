// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): only the members the mod calls, plus host glue.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity directEntity;

    /** Host glue: damage dealt directly by one entity (or null). */
    public DamageSource(Entity directEntity) {
        this.directEntity = directEntity;
    }

    /** getDirectEntity: what hit (an arrow, or the attacker itself). */
    public Entity m_7640_() {
        return directEntity;
    }
}
