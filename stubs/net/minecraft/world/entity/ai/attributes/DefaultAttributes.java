// Stand-in for Minecraft's DefaultAttributes (net.minecraft.world.entity.ai.attributes): host glue holding the attribute set of each entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    /**
     * Host glue: the live map of attribute sets by type. The host hands it to
     * {@code new EntityAttributeCreationEvent(DefaultAttributes.map())}, whose put fills it; entities
     * created afterwards take their attributes from it.
     */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> map() {
        return SUPPLIERS;
    }

    /** Host glue: the attributes recorded for a type, or null. */
    public static AttributeSupplier supplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
