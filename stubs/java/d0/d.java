// Stand-in for the transport runtime's LogEventDropped; not this app's code.
package d0;

public final class d {
    public final long a;
    public final c_2 b;
    public d(long a, c_2 b) { this.a = a; this.b = b; }
}
