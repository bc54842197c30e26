// Stand-in for emoji2's FontRequestEmojiCompatConfig; not this app's code.
package androidx.emoji2.text;

public final class FontRequestEmojiCompatConfig {
    public final MetadataRepoLoader metadataLoader;
    public FontRequestEmojiCompatConfig(MetadataRepoLoader metadataLoader) { this.metadataLoader = metadataLoader; }
}
