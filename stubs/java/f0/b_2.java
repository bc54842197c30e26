// Stand-in for the transport runtime's WorkScheduler; not this app's code.
package f0;

public interface b_2 {
    /** Schedules an upload for the context. */
    void a(a0.j_2 transportContext, int attemptNumber, boolean force);
}
