// Stand-in for the transport runtime's StorageMetrics; not this app's code.
package d0;

public final class f {
    /** bytes used, bytes allowed */
    public final long a, b;
    public f(long a, long b) { this.a = a; this.b = b; }
}
