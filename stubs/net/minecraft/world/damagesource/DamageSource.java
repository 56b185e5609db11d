// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): only the members the mod calls, plus host glue.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    /** Host glue: damage of the type, dealt directly by one entity on behalf of another (either may be null). */
    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getDirectEntity: what hit (an arrow, or the attacker itself). */
    public Entity m_7640_() {
        return directEntity;
    }

    /** Host glue: the damage type, e.g. "player". */
    public String type() {
        return type;
    }
}
