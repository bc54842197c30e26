// Stand-in for the transport runtime's LogSourceMetrics; not this app's code.
package d0;

import java.util.List;

public final class LogSourceMetrics {
    /** log source, its list of LogEventDropped */
    public final String logSource;
    public final List drops;
    public LogSourceMetrics(String logSource, List drops) { this.logSource = logSource; this.drops = drops; }
}
