// Stand-in for Minecraft's ResourceKey (net.minecraft.resources): a registry name plus an id.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    // Host glue: the key of `location` in the registry named `registry`.
    public static <T> ResourceKey<T> of(ResourceLocation registry, ResourceLocation location) {
        return new ResourceKey<>(registry, location);
    }

    /** The id within its registry. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
