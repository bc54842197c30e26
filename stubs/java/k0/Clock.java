// Stand-in for the transport runtime's Clock; not this app's code.
package k0;

public interface Clock {
    /** now, in milliseconds */
    long getTime();
}
