// Stand-in for the transport runtime's EventStoreConfig; not this app's code.
package h0;

public final class a_2 {
    /** The library's defaults: 10 MB of storage, 80 KB inline per event row. */
    public static final a_2 f = new a_2(10 * 1024 * 1024L, 80 * 1024);
    /** max storage in bytes; max payload bytes stored inline in the events row */
    public final long a;
    public final int e;
    public a_2(long a, int e) { this.a = a; this.e = e; }
}
