package app.chat;

import java.io.File;

/** Kind 0 uploads the recording (sendAudio); kind 1 is its error, which keeps the file (BackgroundTask 3). */
public final class VoiceUploadTask implements ThrowingRunnable, StringCallback {
    public final ChatView view;
    public final File file;
    public final int kind;

    public VoiceUploadTask(ChatView view, File file, int kind) {
        this.view = view;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final void run() throws Exception {
        view.sendAudio(file);
    }

    @Override
    public final void onError(String message) {
        view.runOnUi(new BackgroundTask(view, message, file, 3));
    }
}
