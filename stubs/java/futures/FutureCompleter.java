// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer; not this app's code.
package futures;

import concurrent.BaseFuture;
import executors.ResultFuture;

public final class FutureCompleter {
    public final ResultFuture result;
    public FutureCompleter(ResultFuture result) { this.result = result; }
    /** Fails the future unless it is already set; true when this call set it. */
    public boolean setException(Throwable t) {
        boolean set = BaseFuture.ATOMIC.compareAndSetValue(result, null, new BaseFuture.Failure(t));
        if (set) BaseFuture.complete(result);
        return set;
    }
}
