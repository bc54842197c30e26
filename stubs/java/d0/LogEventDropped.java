// Stand-in for the transport runtime's LogEventDropped; not this app's code.
package d0;

public final class LogEventDropped {
    public final long count;
    public final DropReason reason;
    public LogEventDropped(long count, DropReason reason) { this.count = count; this.reason = reason; }
}
