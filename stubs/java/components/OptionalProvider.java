// Stand-in for Firebase components' OptionalProvider; not this app's code.
package components;

import deferred.DeferredHandler;
import inject.ValueProvider;

/** Empty until SwitchTask kind 1 sets its delegate, once. */
public final class OptionalProvider {
    public static final ValueProvider EMPTY_PROVIDER = () -> null;
    public DeferredHandler handler = new DeferredHandler() {};
    public volatile ValueProvider delegate = EMPTY_PROVIDER;
}
