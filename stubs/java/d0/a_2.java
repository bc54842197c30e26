// Stand-in for the transport runtime's ClientMetrics; not this app's code.
package d0;

import java.util.List;

public final class a_2 {
    public final g_2 a;
    public final List b;
    public final b_2 c;
    public final String d;
    public a_2(g_2 a, List b, b_2 c, String d) { this.a = a; this.b = b; this.c = c; this.d = d; }
}
