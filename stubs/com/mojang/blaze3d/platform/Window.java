// Stand-in for Blaze3D's Window (com.mojang.blaze3d.platform): the game window's handle, its GUI size and the keys the host holds down. Nothing is opened on screen.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Window {
    private static final Map<Long, Window> WINDOWS = new HashMap<>();
    private static long nextHandle = 1L;

    private final long handle;
    private final int width;
    private final int height;
    private final Set<Integer> heldKeys = new HashSet<>();

    /** Host glue: a window with this GUI-scaled size. */
    public Window(int width, int height) {
        this.handle = nextHandle++;
        this.width = width;
        this.height = height;
        WINDOWS.put(handle, this);
    }

    /** The window handle, as GLFW would give it. */
    public long m_85439_() {
        return handle;
    }

    /** Host glue: the GUI-scaled width. */
    public int width() {
        return width;
    }

    /** Host glue: the GUI-scaled height. */
    public int height() {
        return height;
    }

    /** Host glue: the host holds (or lets go of) a key. */
    public void hold(int key, boolean down) {
        if (down) heldKeys.add(key);
        else heldKeys.remove(key);
    }

    /** Host glue: whether the host holds this key. */
    public boolean isHeld(int key) {
        return heldKeys.contains(key);
    }

    static Window byHandle(long handle) {
        return WINDOWS.get(handle);
    }
}
