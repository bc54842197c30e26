// Stand-in for emoji2's EmojiCompatInitializer.BackgroundDefaultLoader; not this app's code.
package A0;

import android.content.Context;

public final class c_2 {
    public final Context a;
    public c_2(Context a) { this.a = a; }
}
