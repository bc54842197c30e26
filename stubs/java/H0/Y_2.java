// Stand-in for the transport runtime's Logging; not this app's code.
package H0;

import android.os.Build;
import android.util.Log;

public final class Y_2 {
    /** The log tag: "TRuntime." and the name, cut to 23 characters below API 26. */
    public static String c(String tag) {
        String t = "TRuntime." + tag;
        return Build.VERSION.SDK_INT < 26 && t.length() > 23 ? t.substring(0, 23) : t;
    }
    /** A warning, formatted with one argument. */
    public static void a(String tag, String format, Object arg) { Log.w(c(tag), String.format(format, arg)); }
}
