// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): prints each text and fill it draws.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import standin.HostOut;

public class GuiGraphics {
    private final int width;
    private final int height;

    /** Host glue: a drawing surface of the GUI-scaled window size. */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }

    /** Fills a rectangle; printed as "[fill x1,y1-x2,y2 #aarrggbb]". */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        HostOut.line(String.format("[fill %d,%d-%d,%d #%08x]", x1, y1, x2, y2, color));
    }

    /** Draws text centred on x; printed as an indented line. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        HostOut.line("  " + text.getString());
    }

    /** Draws text from x; printed as an indented line. */
    public void m_280430_(Font font, Component text, int x, int y, int color) {
        HostOut.line("  " + text.getString());
    }
}
