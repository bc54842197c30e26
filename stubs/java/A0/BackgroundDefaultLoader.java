// Stand-in for emoji2's EmojiCompatInitializer.BackgroundDefaultLoader; not this app's code.
package A0;

import android.content.Context;

public final class BackgroundDefaultLoader {
    public final Context context;
    public BackgroundDefaultLoader(Context context) { this.context = context; }
}
