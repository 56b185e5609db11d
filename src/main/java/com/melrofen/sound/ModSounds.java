/*
 * Registers the mod's single jumpscare sound event through a Forge deferred register; register
 * must be given the mod event bus during setup, or JUMPSCARE never resolves.
 */
package com.melrofen.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Same namespace and path as the registry entry below, so the event's id matches its registry
     * name.
     */
    public static final ResourceLocation JUMPSCARE_ID = new ResourceLocation("melrofen", "jumpscare");
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "melrofen");

    public static final RegistryObject<SoundEvent> JUMPSCARE =
            SOUNDS.register("jumpscare", () -> SoundEvent.m_262824_(JUMPSCARE_ID));

    private ModSounds() {
    }

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
