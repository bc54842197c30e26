// Stand-in for the transport runtime's DefaultScheduler; not this app's code.
package f0;

import java.util.logging.Logger;

/** What BackgroundTask kind 6 reads: backends, the work scheduler, and the store (which is also the guard). */
public final class DefaultScheduler {
    public static final Logger LOGGER = Logger.getLogger("com.google.android.datatransport.runtime.scheduling.DefaultScheduler");
    public final WorkScheduler workScheduler;
    public final b0.BackendRegistry backendRegistry;
    public final h0.SQLiteEventStore eventStore;
    public final i0.SynchronizationGuard guard;
    public DefaultScheduler(b0.BackendRegistry backends, WorkScheduler workScheduler, h0.SQLiteEventStore store) { this.workScheduler = workScheduler; backendRegistry = backends; eventStore = store; guard = store; }
}
