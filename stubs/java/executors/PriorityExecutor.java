// Stand-in for Firebase's custom thread factory settings; not this app's code.
package executors;

import android.os.StrictMode;

/** The thread priority and StrictMode policy that SwitchTask kind 3 applies before its runnable. */
public final class PriorityExecutor {
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;
    public PriorityExecutor(int priority, StrictMode.ThreadPolicy threadPolicy) { this.priority = priority; this.threadPolicy = threadPolicy; }
}
