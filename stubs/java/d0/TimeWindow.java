// Stand-in for the transport runtime's TimeWindow; not this app's code.
package d0;

public final class TimeWindow {
    public final long startMillis, endMillis;
    public TimeWindow(long startMillis, long endMillis) { this.startMillis = startMillis; this.endMillis = endMillis; }
}
