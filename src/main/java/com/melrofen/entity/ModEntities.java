/*
 * Registers one entity type under the "melrofen" namespace through a deferred register and gives
 * it an attribute set when the attribute-creation event fires. register must get the mod event
 * bus, which attaches both the deferred entries and the attribute listener.
 */
package com.melrofen.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "melrofen");

    /**
     * The builder chain runs inside the supplier only when the deferred register fires, so
     * REPLACEMENT has no entry to return before then.
     */
    public static final RegistryObject<EntityType<ReplacementEntity>> REPLACEMENT = TYPES.register("replacement",
            () -> EntityType.Builder.m_20704_(ReplacementEntity::new, MobCategory.MISC)
                    .m_20699_(0.60F, 1.80F)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
            .m_20712_("melrofen:replacement"));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        modBus.addListener(ModEntities::registerAttributes);
    }

    /**
     * Builds the attribute set from createAttributes and binds it to the registered type, so this
     * relies on entity registration having run before the event.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(REPLACEMENT.get(), ReplacementEntity.createAttributes().m_22265_());
    }
}
