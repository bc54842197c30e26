// Stand-in for the transport runtime's SynchronizationGuard; not this app's code.
package i0;

public interface c_2 {
    /** Runs the critical section and returns its result. */
    Object f(b_2 criticalSection);
}
