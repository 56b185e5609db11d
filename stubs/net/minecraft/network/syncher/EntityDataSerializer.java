// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher): names the kind of a synced value.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    /** Host glue: a serializer for one kind of value. */
    public EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
