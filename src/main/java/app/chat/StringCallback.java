package app.chat;

/** Receives the error message of a failed ThrowingRunnable, on the executor thread. */
public interface StringCallback {
    void onError(String message);
}
