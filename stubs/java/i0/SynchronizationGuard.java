// Stand-in for the transport runtime's SynchronizationGuard; not this app's code.
package i0;

public interface SynchronizationGuard {
    /** Runs the critical section and returns its result. */
    Object runCriticalSection(CriticalSection criticalSection);
}
