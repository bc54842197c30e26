package app.chat;

/**
 * Receives the error message of a failed ThrowingRunnable, on the executor thread. BackgroundTask
 * kind 6 also hands it a failed schedule's message, or null once the event is scheduled.
 */
public interface StringCallback {
    void onError(String message);
}
