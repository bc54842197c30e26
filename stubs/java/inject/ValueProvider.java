// Stand-in for javax.inject.Provider as Firebase components use it; not this app's code.
package inject;

public interface ValueProvider {
    Object get();
}
