// Stand-in for the transport runtime's TransportContext; not this app's code.
package a0;

public final class j_2 {
    /** backend name, extras (may be null), priority */
    public final String a;
    public final byte[] b;
    public final X.d_2 c;
    public j_2(String a, byte[] b, X.d_2 c) { this.a = a; this.b = b; this.c = c; }
}
