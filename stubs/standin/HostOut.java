// Stand-in host glue (no outside counterpart): the one place that prints what a person would see or hear.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in host glue, not part of Minecraft or Forge: every line a person at the stand-in host would
 * see or hear (chat, action bar, sounds, game-mode changes, screens, drawn text) goes through here.
 * It is printed and kept, so a test can read what was shown. Formatting codes (§ and a letter) are shown
 * as the colours they stand for, which a line of text leaves out.
 */
public final class HostOut {
    private static final List<String> LINES = new ArrayList<>();
    public static boolean echo = true;

    private HostOut() {
    }

    public static synchronized void line(String text) {
        text = text.replaceAll("§.", "");
        LINES.add(text);
        if (echo) System.out.println(text);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
