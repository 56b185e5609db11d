// Stand-in for Forge's IForgeRegistry (net.minecraftforge.registries): a named registry holding what was registered.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final String name;
    private final Map<String, V> entries = new LinkedHashMap<>();

    IForgeRegistry(String name) {
        this.name = name;
    }

    /** Called during the registry step; an id may be registered once. */
    void add(ResourceLocation id, V value) {
        String key = id.toString();
        if (entries.containsKey(key)) throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        entries.put(key, value);
    }
}
