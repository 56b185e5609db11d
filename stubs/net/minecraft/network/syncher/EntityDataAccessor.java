// Stand-in for Minecraft's EntityDataAccessor (net.minecraft.network.syncher): the key of one synced value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    /** Host glue: an accessor with its id within the entity class and its serializer. */
    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    /** Host glue: the id within the entity class. */
    public int id() {
        return id;
    }
}
