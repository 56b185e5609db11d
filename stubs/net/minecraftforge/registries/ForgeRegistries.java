// Stand-in for Forge's ForgeRegistries (net.minecraftforge.registries): the registries the mod fills.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>("minecraft:sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new IForgeRegistry<>("minecraft:entity_type");

    /** In the order the registry step fills them (sounds before entity types, as in the game). */
    static final List<IForgeRegistry<?>> ALL = List.of(SOUND_EVENTS, ENTITY_TYPES);

    private ForgeRegistries() {
    }
}
