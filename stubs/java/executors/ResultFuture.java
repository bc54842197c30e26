// Stand-in for androidx.concurrent's SafeFuture delegate; not this app's code.
package executors;

public final class ResultFuture extends concurrent.BaseFuture {
}
