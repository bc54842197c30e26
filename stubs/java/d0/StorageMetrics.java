// Stand-in for the transport runtime's StorageMetrics; not this app's code.
package d0;

public final class StorageMetrics {
    public final long currentBytes, maxBytes;
    public StorageMetrics(long currentBytes, long maxBytes) { this.currentBytes = currentBytes; this.maxBytes = maxBytes; }
}
