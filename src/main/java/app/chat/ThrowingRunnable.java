package app.chat;

/** Background work for ChatView.runAsync; a thrown message reaches its StringCallback. */
public interface ThrowingRunnable {
    void run() throws Exception;
}
