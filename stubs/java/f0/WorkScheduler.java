// Stand-in for the transport runtime's WorkScheduler; not this app's code.
package f0;

public interface WorkScheduler {
    /** Schedules an upload for the context. */
    void schedule(a0.TransportContext transportContext, int attemptNumber, boolean force);
}
