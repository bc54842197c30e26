// Stand-in for the transport runtime's BackendRegistry; not this app's code.
package b0;

import java.util.HashMap;
import java.util.Map;

/** Backends by name; a(name) is null for a name not registered in b. */
public final class c_2 {
    public final Map<String, g_2> b = new HashMap<>();
    public g_2 a(String name) { return b.get(name); }
}
