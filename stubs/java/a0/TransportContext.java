// Stand-in for the transport runtime's TransportContext; not this app's code.
package a0;

public final class TransportContext {
    public final String backendName;
    /** may be null */
    public final byte[] extras;
    public final X.Priority priority;
    public TransportContext(String backendName, byte[] extras, X.Priority priority) { this.backendName = backendName; this.extras = extras; this.priority = priority; }
}
