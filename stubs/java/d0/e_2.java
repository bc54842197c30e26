// Stand-in for the transport runtime's LogSourceMetrics; not this app's code.
package d0;

import java.util.List;

public final class e_2 {
    /** Read where the library makes a builder; no meaning here. */
    public static int c;
    /** log source, its list of d */
    public final String a;
    public final List b;
    public e_2(String a, List b) { this.a = a; this.b = b; }
}
