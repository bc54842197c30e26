package app.chat;

/** What the chat's "+" button runs; MainActivity hands it in and opens the attach chooser. */
public interface ChatHost {
    void run();
}
