// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components): a widget's place and label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    /**
     * These are fixed at construction in this stub, while Minecraft's widgets can be moved after
     * they are created.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Host glue: the widget's label. */
    public Component message() {
        return message;
    }
}
