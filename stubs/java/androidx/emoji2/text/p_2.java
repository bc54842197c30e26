// Stand-in for emoji2's FontRequestEmojiCompatConfig; not this app's code.
package androidx.emoji2.text;

public final class p_2 {
    public final l_2 a;
    public p_2(l_2 a) { this.a = a; }
}
