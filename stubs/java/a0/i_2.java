// Stand-in for the transport runtime's EventInternal; not this app's code.
package a0;

import java.util.Map;

public final class i_2 {
    /** transport name, code (may be null), payload, event time, uptime, metadata */
    public final String a;
    public final Integer b;
    public final l_2 c;
    public final long d, e;
    public final Map<String, String> f;
    public i_2(String a, Integer b, l_2 c, long d, long e, Map<String, String> f) { this.a = a; this.b = b; this.c = c; this.d = d; this.e = e; this.f = f; }
}
