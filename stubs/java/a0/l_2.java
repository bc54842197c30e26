// Stand-in for the transport runtime's EncodedPayload; not this app's code.
package a0;

public final class l_2 {
    public final X.c_2 a;
    public final byte[] b;
    public l_2(X.c_2 a, byte[] b) { this.a = a; this.b = b; }
}
