// Stand-in for Minecraft's BooleanProperty (net.minecraft.world.level.block.state.properties): a true/false block state value.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class, List.of(false, true));
    }

    // Host glue: a new property with this name.
    public static BooleanProperty named(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public String text(Boolean value) {
        return value.toString();
    }
}
