// Stand-in for Forge's RegistryObject (net.minecraftforge.registries): a registered value, present once the registry step ran.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    ResourceLocation id() {
        return id;
    }

    void resolve(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return value;
    }
}
