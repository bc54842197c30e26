// Stand-in for Play services' TaskExecutors.MAIN_THREAD; not this app's code.
package tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskExecutorHolder {
    /** Runs each command on the main looper. */
    public static final TaskExecutor executor = new Handler(Looper.getMainLooper())::post;
}
