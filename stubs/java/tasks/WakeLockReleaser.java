// Stand-in for Play services' TaskCompletionSource as Firebase Messaging uses it; not this app's code.
package tasks;

/** Takes the outcome of a messaging task: a result or an exception. Once done, the intent service may release its wake lock. */
public final class WakeLockReleaser {
    public Object result;
    public Exception exception;
    public boolean done;
    public void setResult(Object result) { this.result = result; done = true; }
    public void setException(Exception exception) { this.exception = exception; done = true; }
}
