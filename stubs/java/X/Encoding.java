// Stand-in for the transport API's Encoding; not this app's code.
package X;

public final class Encoding {
    public final String name;
    public Encoding(String name) { this.name = name; }
}
