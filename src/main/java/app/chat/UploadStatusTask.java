package app.chat;

/** Kind 2 shows a message in the chat's status line. */
public final class UploadStatusTask implements Runnable {
    public final ChatView view;
    public final String message;
    public final int kind;

    public UploadStatusTask(ChatView view, String message, int kind) {
        this.view = view;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.statusText.setText(message);
    }
}
