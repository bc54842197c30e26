// Stand-in for the transport runtime's BackendRegistry; not this app's code.
package b0;

import java.util.HashMap;
import java.util.Map;

/** Backends by name; get(name) is null for a name not registered in backends. */
public final class BackendRegistry {
    public final Map<String, TransportBackend> backends = new HashMap<>();
    public TransportBackend get(String name) { return backends.get(name); }
}
