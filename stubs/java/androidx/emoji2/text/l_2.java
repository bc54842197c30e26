// Stand-in for emoji2's EmojiCompat.MetadataRepoLoader; not this app's code.
package androidx.emoji2.text;

public interface l_2 {
    /** Loads the font and reports to the callback. */
    void a(k_2 callback);
}
