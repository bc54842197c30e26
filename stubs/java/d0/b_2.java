// Stand-in for the transport runtime's GlobalMetrics; not this app's code.
package d0;

public final class b_2 {
    public final f a;
    public b_2(f a) { this.a = a; }
}
