// Stand-in for the transport runtime's ClientMetrics.Builder; not this app's code.
package j1;

import java.util.ArrayList;

public final class ClientMetricsBuilder {
    public String appNamespace;
    public d0.TimeWindow window;
    public final ArrayList<Object> logSourceMetrics = new ArrayList<>();
    public d0.GlobalMetrics globalMetrics;
}
