// Stand-in for the PendingIntent flag helpers in the scanner; not this app's code.
package scansupport;

import android.content.ClipData;

public final class IntentFlags {
    /** Placeholder clip data for an immutable PendingIntent's intent. */
    public static final ClipData clipData = ClipData.newPlainText("", "");
    public static boolean matches(int flags, int mask) { return (flags & mask) == mask; }
}
