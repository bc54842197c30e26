// Stand-in for the SQLite event store's Function; not this app's code.
package h0;

public interface StoreFunction {
    Object apply(Object arg);
}
