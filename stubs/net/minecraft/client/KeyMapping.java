// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a key whose presses the host queues; its name and category are taken and not kept.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    /** Uses up one queued press; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name; the mod's keys are letters, whose GLFW codes are their capitals' char codes. */
    public Component m_90863_() {
        return Component.m_237113_(String.valueOf((char) key));
    }

    /** Host glue: queues one press on every mapping bound to this GLFW key; false when none is. */
    public static boolean press(int glfwKey) {
        boolean found = false;
        for (KeyMapping mapping : ALL) {
            if (mapping.key == glfwKey) {
                mapping.clickCount++;
                found = true;
            }
        }
        return found;
    }
}
