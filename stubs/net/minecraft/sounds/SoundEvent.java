// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds): a sound known by its id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound with the given id, heard as far as its volume carries. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    // Host glue: the sound's id.
    public ResourceLocation location() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
