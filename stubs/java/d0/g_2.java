// Stand-in for the transport runtime's TimeWindow; not this app's code.
package d0;

public final class g_2 {
    public final long a, b;
    public g_2(long a, long b) { this.a = a; this.b = b; }
}
