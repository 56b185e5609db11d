// Stand-in for Minecraft's Holder (net.minecraft.core): only the members the mod calls.
package net.minecraft.core;

public final class Holder<T> {
    private final T value;

    // Host glue: a holder of a value known at once.
    public Holder(T value) {
        this.value = value;
    }

    public T m_203334_() {
        return value;
    }
}
