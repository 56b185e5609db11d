// Stand-in for Minecraft's ResourceLocation (net.minecraft.resources): a checked "namespace:path" id.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

/**
 * Splits and checks ids by the same character rules as Minecraft, but throws one message for
 * either a bad namespace or a bad path, where Minecraft names which part failed; the parts are
 * read through namespace() and path() rather than Minecraft's own accessors.
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** "namespace:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String text) {
        this(namespaceOf(text), pathOf(text));
    }

    private static String namespaceOf(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? "minecraft" : colon == 0 ? "minecraft" : text.substring(0, colon);
    }

    private static String pathOf(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? text : text.substring(colon + 1);
    }

    private static boolean validNamespace(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean validPath(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    // Host glue: the two parts.
    public String namespace() {
        return namespace;
    }

    public String path() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
