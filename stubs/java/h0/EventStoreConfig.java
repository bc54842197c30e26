// Stand-in for the transport runtime's EventStoreConfig; not this app's code.
package h0;

public final class EventStoreConfig {
    /** The library's defaults: 10 MB of storage, 80 KB inline per event row. */
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(10 * 1024 * 1024L, 80 * 1024);
    /** max storage in bytes; max payload bytes stored inline in the events row */
    public final long maxStorageBytes;
    public final int maxInlineBytes;
    public EventStoreConfig(long maxStorageBytes, int maxInlineBytes) { this.maxStorageBytes = maxStorageBytes; this.maxInlineBytes = maxInlineBytes; }
}
