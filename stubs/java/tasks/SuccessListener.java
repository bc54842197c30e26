// Stand-in for Play services' OnSuccessListener; not this app's code.
package tasks;

public interface SuccessListener { void onSuccess(Object result); }
