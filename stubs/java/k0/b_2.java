// Stand-in for the transport runtime's Clock; not this app's code.
package k0;

public interface b_2 {
    /** now, in milliseconds */
    long a();
}
