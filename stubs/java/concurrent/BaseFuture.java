// Stand-in for androidx.concurrent's AbstractResolvableFuture; not this app's code.
package concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** value stays null until set once: NULL_VALUE for a null result, a Failure for an exception. */
public abstract class BaseFuture {
    public static final Object NULL_VALUE = new Object();
    public static final Atomic ATOMIC = new Atomic();
    public volatile Object value;
    public volatile boolean done;

    public static final class Failure {
        public final Throwable cause;
        public Failure(Throwable cause) { this.cause = cause; }
    }

    public static final class Atomic {
        private static final AtomicReferenceFieldUpdater<BaseFuture, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(BaseFuture.class, Object.class, "value");

        public boolean compareAndSetValue(BaseFuture future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    /** Marks it done. */
    public static void complete(BaseFuture future) { future.done = true; }
}
