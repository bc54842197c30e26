// Stand-in for the transport runtime's SynchronizationGuard.CriticalSection; not this app's code.
package i0;

public interface CriticalSection {
    Object execute();
}
