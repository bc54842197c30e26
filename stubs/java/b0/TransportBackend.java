// Stand-in for the transport runtime's TransportBackend; not this app's code.
package b0;

public interface TransportBackend {
}
