// Stand-in for Play services' Tasks.forResult / forException; not this app's code.
package scansupport;

import tasks.ResultTask;

public final class TaskResults {
    public static ResultTask succeeded(Object result) { return new ResultTask(result, null); }
    public static ResultTask failed(Exception e) { return new ResultTask(null, e); }
}
