// Stand-in for the transport runtime's ClientMetrics.Builder; not this app's code.
package j1;

import java.util.ArrayList;

public final class x_2 {
    /** app namespace, time window, log source metrics, global metrics */
    public String c;
    public d0.g_2 d;
    public final ArrayList<Object> e = new ArrayList<>();
    public d0.b_2 f;
}
