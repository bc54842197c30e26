// Stand-in for the transport runtime's DefaultScheduler; not this app's code.
package f0;

import java.util.logging.Logger;

/** What BackgroundTask kind 6 reads: backends, the work scheduler, and the store (which is also the guard). */
public final class a_2 {
    public static final Logger f = Logger.getLogger("com.google.android.datatransport.runtime.scheduling.DefaultScheduler");
    public final b_2 a;
    public final b0.c_2 c;
    public final h0.h_2 d;
    public final i0.c_2 e;
    public a_2(b0.c_2 backends, b_2 workScheduler, h0.h_2 store) { a = workScheduler; c = backends; d = store; e = store; }
}
