// Stand-in for Play services' Task, made complete by scansupport.TaskResults; not this app's code.
package tasks;

/** A completed task: a listener for its outcome runs through the given executor, the other is never called. */
public final class ResultTask {
    public final Object result;
    public final Exception exception;
    public ResultTask(Object result, Exception exception) { this.result = result; this.exception = exception; }
    public ResultTask addSuccessListener(TaskExecutor executor, SuccessListener listener) {
        if (exception == null) executor.execute(() -> listener.onSuccess(result));
        return this;
    }
    public ResultTask addFailureListener(TaskExecutor executor, FailureListener listener) {
        if (exception != null) executor.execute(() -> listener.onFailure(exception));
        return this;
    }
}
