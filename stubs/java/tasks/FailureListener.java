// Stand-in for Play services' OnFailureListener; not this app's code.
package tasks;

public interface FailureListener { void onFailure(Exception e); }
