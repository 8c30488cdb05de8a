// Stand-in for androidx.emoji's bundled font config (not served by Maven Central): no font is
// bundled; the platform font draws emoji.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    /**
     * Ignores the context and loads no font; the library's config loads its bundled emoji font.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
