// Stand-in for Minecraft's SynchedEntityData (net.minecraft.network.syncher): only the members the mod calls, plus host glue.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** Keeps one value per accessor; an accessor must be defined before it is read or set. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

    /** Host glue: the synced data of the entity. */
    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new accessor for the class, numbered after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.containsKey(owner) ? NEXT_ID.get(owner) : firstFreeId(owner.getSuperclass());
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstFreeId(Class<?> type) {
        while (type != null) {
            Integer next = NEXT_ID.get(type);
            if (next != null) return next;
            type = type.getSuperclass();
        }
        return 0;
    }

    /** define: sets the first value; defining twice is an error. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor)) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor + " in " + entity.getClass().getSimpleName());
        }
        values.put(accessor, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown synced data " + accessor + " in " + entity.getClass().getSimpleName());
        }
        return (T) values.get(accessor);
    }

    /** set: replaces the value of a defined accessor. */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_135370_(accessor);
        values.put(accessor, value);
    }
}
