// Stand-in for the SQLite event store's Function; not this app's code.
package h0;

public interface f {
    Object a(Object arg);
}
