// Stand-in for Blaze3D's InputConstants (com.mojang.blaze3d.platform): only the members the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** Whether the host holds this key down in the given window (the host holds modifier keys). */
    public static boolean m_84830_(long window, int key) {
        Window held = Window.byHandle(window);
        return held != null && held.isHeld(key);
    }

    public enum Type {
        KEYSYM
    }
}
