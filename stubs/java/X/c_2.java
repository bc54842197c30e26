// Stand-in for the transport API's Encoding; not this app's code.
package X;

public final class c_2 {
    public final String a;
    public c_2(String a) { this.a = a; }
}
