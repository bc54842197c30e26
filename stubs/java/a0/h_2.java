// Stand-in for the transport runtime's EventInternal.Builder; not this app's code.
package a0;

import java.util.Map;

public final class h_2 {
    public String a;
    public Integer b;
    public l_2 c;
    public long d, e;
    public Map<String, String> f;
    public i_2 c() { return new i_2(a, b, c, d, e, f); }
}
