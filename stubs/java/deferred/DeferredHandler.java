// Stand-in for Firebase components' Deferred.DeferredHandler; not this app's code.
package deferred;

/** Told when a deferred value arrives; the fragment only checks that one is set. */
public interface DeferredHandler {
}
