// Stand-in for Firebase components' LazySet; not this app's code.
package components;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Providers wait in pending until values exists; then each arriving value goes straight in. */
public final class LazySet {
    public final Set<Object> pending = ConcurrentHashMap.newKeySet();
    public volatile Set<Object> values;
}
