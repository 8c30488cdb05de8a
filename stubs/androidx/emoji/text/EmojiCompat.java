// Stand-in for androidx.emoji (EmojiCompat), which Maven Central doesn't serve. Holds the config
// the app starts it with; text is shown with the platform's own emoji font.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        // Replaces any earlier instance; the library keeps the first one and starts loading fonts.
        instance = new EmojiCompat(config);
        return instance;
    }

    /** @throws IllegalStateException before {@link #init} */
    public static EmojiCompat get() {
        if (instance == null) throw new IllegalStateException("EmojiCompat is not initialized");
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public abstract static class Config {
    }
}
