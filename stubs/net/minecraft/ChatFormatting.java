// Stand-in for Minecraft's ChatFormatting (net.minecraft): text colours, written as § codes.
package net.minecraft;

public enum ChatFormatting {
    WHITE('f'),
    GRAY('7'),
    RED('c');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The § code, e.g. "§7". */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
