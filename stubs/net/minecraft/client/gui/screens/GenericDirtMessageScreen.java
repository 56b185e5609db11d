// Stand-in for Minecraft's GenericDirtMessageScreen (net.minecraft.client.gui.screens): a plain screen showing one message.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GenericDirtMessageScreen extends Screen {
    public GenericDirtMessageScreen(Component message) {
        super(message);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
    }
}
