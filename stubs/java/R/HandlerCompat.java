// Stand-in for the profile installer's handler helper; not this app's code.
package R;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    /** An asynchronous handler on the looper; androidx.core does the work. */
    public static Handler createAsync(Looper looper) { return androidx.core.os.HandlerCompat.createAsync(looper); }
}
