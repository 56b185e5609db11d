// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): keeps its text and its maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import standin.HostOut;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Sets the maximum length, cutting the text that is already longer. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** Sets the text; what goes past the maximum length is left out. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    /** Host glue: draws the box (prints its text with the field number the host's type verb uses). */
    public void draw(GuiGraphics graphics, int number) {
        HostOut.line("  [field " + number + ": " + value + "]");
    }
}
