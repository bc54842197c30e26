/*
 * Handles a button of the dialog about a kept voice recording, either resending that file in the
 * background or deleting it and updating the chat's status line.
 */
package app.chat;

import android.content.DialogInterface;

import java.io.File;

/** Kind 0 sends the kept recording again; kind 1 deletes it. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ChatView view;
    public final File file;
    public final int kind;

    public DialogClickListener(ChatView view, File file, int kind) {
        this.view = view;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            view.statusText.setText("Ses yeniden gönderiliyor…");
            // The same VoiceUploadTask file serves as the work (kind 0) and as its error callback
            // (kind 1), so a failed resend keeps the recording.
            view.runAsync(new VoiceUploadTask(view, file, 0), new VoiceUploadTask(view, file, 1));
            return;
        }
        file.delete();
        // Identity check: the pending recording is cleared only when it is this dialog's file.
        if (view.pendingFile == file) view.pendingFile = null;
        view.statusText.setText("Ses kaydı silindi.");
    }
}
