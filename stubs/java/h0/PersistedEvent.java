// Stand-in for the transport runtime's PersistedEvent; not this app's code.
package h0;

public final class PersistedEvent {
    public final long id;
    public final a0.TransportContext transportContext;
    public final a0.EventInternal event;
    public PersistedEvent(long id, a0.TransportContext transportContext, a0.EventInternal event) { this.id = id; this.transportContext = transportContext; this.event = event; }
}
