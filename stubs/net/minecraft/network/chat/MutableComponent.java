// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a Component that can take formatting.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

/**
 * Translated text is looked up in a fixed set of English language files read from the classpath.
 * Formatting added with m_130940_ is recorded but never shown in the text.
 */
public class MutableComponent implements Component {
    /**
     * Only these two en_us files are read, whereas Minecraft translates into the player's chosen
     * language using the loaded resource packs.
     */
    private static final String[] LANGUAGE_FILES = {"assets/minecraft/lang/en_us.json", "assets/melrofen/lang/en_us.json"};
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<ChatFormatting> formatting = new ArrayList<>();

    private MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args.clone();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(key, true, args);
    }

    /** Adds a colour to the text's style; returns this component. */
    public MutableComponent m_130940_(ChatFormatting format) {
        formatting.add(format);
        return this;
    }

    // Host glue: the colours added with m_130940_, in order.

    @Override
    public String getString() {
        if (!translatable) return text;
        String pattern = language().get(text);
        return pattern == null ? text : format(pattern, args);
    }

    /** Fills %s (the next argument), %1$s (a numbered one) and %% in the pattern. */
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                out.append(argument(args, next++));
                i += 2;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && pattern.startsWith("$s", j)) {
                    out.append(argument(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private static String argument(Object[] args, int index) {
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /** The en_us strings of every language file on the classpath (minecraft first, then melrofen), read once. */
    private static synchronized Map<String, String> language() {
        // The strings are cached after the first read, so later changes to the files are not seen,
        // unlike Minecraft, which reloads its language when resources reload.
        if (language != null) return language;
        Map<String, String> strings = new HashMap<>();
        ClassLoader loader = MutableComponent.class.getClassLoader();
        for (String file : LANGUAGE_FILES) {
            try {
                Enumeration<URL> found = loader.getResources(file);
                while (found.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) strings.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read " + file, exception);
            }
        }
        language = strings;
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
