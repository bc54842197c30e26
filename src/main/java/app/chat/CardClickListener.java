package app.chat;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import network.HttpClient;

import org.json.JSONObject;

/**
 * Kind 1 approves the voucher draft a with the button b (SqliteEventTask kind 1); its failure
 * re-enables the button through BackgroundTask 4. Kind 0 downloads the artifact url a under the
 * name b with the session token.
 */
public final class CardClickListener implements View.OnClickListener, ThrowingRunnable, StringCallback {
    public final ChatView view;
    public final Object a;
    public final Object b;
    public final int kind;

    public CardClickListener(ChatView view, Object a, Object b, int kind) {
        this.view = view;
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void onClick(View clicked) {
        if (kind == 1) {
            Button button = (Button) b;
            button.setEnabled(false);
            button.setText("Kaydediliyor…");
            view.runAsync(new SqliteEventTask(view, ((JSONObject) a).optString("id"), button, 1), this);
            return;
        }
        view.statusText.setText("İndiriliyor…");
        view.runAsync(this, new ChatCallback(view, 0));
    }

    @Override
    public final void run() throws Exception {
        HttpResponse response = HttpClient.request("GET", (String) a, null, view.token, 60000);
        if (!response.isSuccessful()) throw new Exception(ChatView.errorDetail(response.toJson(), "Dosya indirilemedi."));
        File folder = view.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(folder == null ? view.activity.getFilesDir() : folder, (String) b);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(response.body);
        }
        view.runOnUi(new UploadStatusTask(view, "İndirildi: " + file.getAbsolutePath(), 2));
    }

    @Override
    public final void onError(String message) {
        view.runOnUi(new BackgroundTask(view, b, ChatView.friendlyError(message), 4));
    }
}
