/*
 * Acts as a card button's click listener and, depending on kind, as background work or a failure
 * callback. For kind 1 the click queues SqliteEventTask with this object as its failure callback;
 * for kind 0 it queues this object's run as the work, with ChatCallback 0 reporting failures.
 * first and second are cast by kind, so a mismatched pair fails with ClassCastException.
 */
package app.chat;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import network.HttpClient;

import org.json.JSONObject;

/**
 * Kind 1 approves the voucher draft in first with the button in second (SqliteEventTask kind 1);
 * its failure re-enables the button through BackgroundTask 4. Kind 0 downloads the artifact url in
 * first under the name in second with the session token.
 */
public final class CardClickListener implements View.OnClickListener, ThrowingRunnable, StringCallback {
    public final ChatView view;
    public final Object first;
    public final Object second;
    public final int kind;

    public CardClickListener(ChatView view, Object first, Object second, int kind) {
        this.view = view;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onClick(View clicked) {
        if (kind == 1) {
            Button button = (Button) second;
            // The button stays disabled while the save is pending, so a second tap sends no
            // duplicate.
            button.setEnabled(false);
            button.setText("Kaydediliyor…");
            view.runAsync(new SqliteEventTask(view, ((JSONObject) first).optString("id"), button, 1), this);
            return;
        }
        view.statusText.setText("İndiriliyor…");
        view.runAsync(this, new ChatCallback(view, 0));
    }

    @Override
    public final void run() throws Exception {
        // Runs on the executor; the whole body is held in memory before writing.
        HttpResponse response = HttpClient.request("GET", (String) first, null, view.token, 60000);
        if (!response.isSuccessful()) throw new Exception(ChatView.errorDetail(response.toJson(), "Dosya indirilemedi."));
        File folder = view.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back to internal storage when external storage is unavailable; a file of the same
        // name is overwritten.
        File file = new File(folder == null ? view.activity.getFilesDir() : folder, (String) second);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(response.body);
        }
        view.runOnUi(new UploadStatusTask(view, "İndirildi: " + file.getAbsolutePath(), 2));
    }

    @Override
    public final void onError(String message) {
        view.runOnUi(new BackgroundTask(view, second, ChatView.friendlyError(message), 4));
    }
}
