// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): keeps its widgets and draws them by printing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Host glue: (re)initialises the screen at the window size, dropping the old widgets first. */
    public void openAt(Minecraft client, int width, int height) {
        this.f_96541_ = client;
        this.f_96547_ = client.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Host glue: the widgets, in the order they were added. */
    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    /** Draws the widgets; edit boxes are numbered from 1 in the order they were added. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int field = 0;
        for (AbstractWidget widget : widgets) {
            if (widget instanceof EditBox box) box.draw(graphics, ++field);
            else if (widget instanceof Button button) button.draw(graphics);
        }
    }

    /** The dimmed backdrop drawn behind a screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public void m_86600_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean m_6913_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
