// Stand-in for Minecraft's TitleScreen (net.minecraft.client.gui.screens): the main menu; it has nothing the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }
}
