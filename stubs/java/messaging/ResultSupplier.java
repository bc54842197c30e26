// Stand-in for the Callable that Firebase Messaging runs for a task; not this app's code.
package messaging;

public interface ResultSupplier {
    Object compute() throws Exception;
}
