// Stand-in for the transport runtime's PersistedEvent; not this app's code.
package h0;

public final class b_2 {
    public final long a;
    public final a0.j_2 b;
    public final a0.i_2 c;
    public b_2(long a, a0.j_2 b, a0.i_2 c) { this.a = a; this.b = b; this.c = c; }
}
