// Stand-in for the transport runtime's ClientMetrics; not this app's code.
package d0;

import java.util.List;

public final class ClientMetrics {
    public final TimeWindow window;
    public final List logSourceMetrics;
    public final GlobalMetrics globalMetrics;
    public final String appNamespace;
    public ClientMetrics(TimeWindow window, List logSourceMetrics, GlobalMetrics globalMetrics, String appNamespace) {
        this.window = window; this.logSourceMetrics = logSourceMetrics; this.globalMetrics = globalMetrics; this.appNamespace = appNamespace;
    }
}
