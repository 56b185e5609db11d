// Stand-in for Minecraft's Component (net.minecraft.network.chat): chat text, literal or translated through the en_us language files.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with translation keys resolved (formatting set with m_130940_ is left out). */
    String getString();

    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** Translated text. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** Translated text with arguments for its %s slots. */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** Empty text. */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
