// Stand-in for Play services' task executor type; not this app's code.
package tasks;

public interface TaskExecutor extends java.util.concurrent.Executor {}
