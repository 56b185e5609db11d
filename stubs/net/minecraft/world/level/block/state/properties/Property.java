// Stand-in for Minecraft's Property (net.minecraft.world.level.block.state.properties): a named block state value with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    // Host glue: the property's name in block state text ("open"), its value type and allowed values.
    public String name() {
        return name;
    }

    public Class<T> type() {
        return type;
    }

    public List<T> values() {
        return values;
    }

    // Host glue: the value written in block state text, and back.
    public abstract String text(T value);

    public T parse(String text) {
        for (T value : values) {
            if (text(value).equals(text)) return value;
        }
        throw new IllegalArgumentException("Value " + text + " is not allowed for property " + name + " " + values);
    }

    @Override
    public String toString() {
        return "Property[" + name + "]";
    }
}
