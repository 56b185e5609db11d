// Stand-in for Minecraft's EnumProperty (net.minecraft.world.level.block.state.properties): a block state value from an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    // Host glue: a new property over every constant of the enum.
    public static <T extends Enum<T>> EnumProperty<T> named(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public String text(T value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
