// Stand-in for Forge's RegisterKeyMappingsEvent (net.minecraftforge.client.event): mod-bus event adding key mappings to the options.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings;

    /** The host passes the list of key mappings the registered ones are added to. */
    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public void register(KeyMapping key) {
        keyMappings.add(key);
    }
}
