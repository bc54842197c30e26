// Stand-in for the transport runtime's GlobalMetrics; not this app's code.
package d0;

public final class GlobalMetrics {
    public final StorageMetrics storageMetrics;
    public GlobalMetrics(StorageMetrics storageMetrics) { this.storageMetrics = storageMetrics; }
}
