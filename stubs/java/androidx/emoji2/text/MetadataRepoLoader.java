// Stand-in for emoji2's EmojiCompat.MetadataRepoLoader; not this app's code.
package androidx.emoji2.text;

public interface MetadataRepoLoader {
    /** Loads the font and reports to the callback. */
    void load(LoaderShutdownCallback callback);
}
