// Stand-in for the transport runtime's Logging; not this app's code.
package H0;

import android.os.Build;
import android.util.Log;

public final class Logging {
    /** The log tag: "TRuntime." and the name, cut to 23 characters below API 26. */
    public static String getTag(String tag) {
        String t = "TRuntime." + tag;
        return Build.VERSION.SDK_INT < 26 && t.length() > 23 ? t.substring(0, 23) : t;
    }
    /** A warning, formatted with one argument. */
    public static void w(String tag, String format, Object arg) { Log.w(getTag(tag), String.format(format, arg)); }
}
