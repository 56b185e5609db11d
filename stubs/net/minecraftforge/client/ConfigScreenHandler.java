// Stand-in for Forge's ConfigScreenHandler (net.minecraftforge.client): the mod list's config-button extension point.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** screenFunction() (the record accessor) is what the host's mod list calls with (client, parent). */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
