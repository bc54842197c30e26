/*
 * Runs off the UI thread and reads the whole document into memory. It posts the document as a
 * base64 data URL with the firm's id and period, then posts the chat history to that stored
 * document's review endpoint. UI work goes through view.runOnUi, and each failure throws a message
 * for runAsync's error callback. uploaded[0] is set only after the upload succeeds, so a later
 * review failure leaves it true.
 */
package app.chat;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the pending document for the firm, sets uploaded[0], clears the attachment, then asks
 * for the document's review and shows the reply.
 */
public final class DocumentUploadTask implements ThrowingRunnable {
    public final ChatView view;
    public final Uri uri;
    public final FirmPeriod firm;
    public final String name;
    public final boolean[] uploaded;

    public DocumentUploadTask(ChatView view, Uri uri, FirmPeriod firm, String name, boolean[] uploaded) {
        this.view = view;
        this.uri = uri;
        this.firm = firm;
        this.name = name;
        this.uploaded = uploaded;
    }

    @Override
    public final void run() throws Exception {
        ContentResolver resolver = view.activity.getContentResolver();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = resolver.openInputStream(uri)) {
            // openInputStream may return null instead of throwing, so that case is turned into the
            // same kind of failure.
            if (input == null) throw new Exception("Belge okunamadı.");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) bytes.write(buffer, 0, read);
        }
        String type = resolver.getType(uri);
        JSONObject body = new JSONObject();
        body.put("firm_id", firm.id);
        body.put("period", firm.period);
        body.put("filename", name);
        // For a PDF this gives "data:application/pdf;base64,..." on one line. NO_WRAP keeps line
        // breaks out of the value. An unknown type falls back to a generic binary type.
        body.put("content_base64", "data:" + (type == null ? "application/octet-stream" : type) + ";base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        HttpResponse upload = HttpClient.request("POST", "/api/chat/documents", body, view.token, 60000);
        JSONObject stored = upload.toJson();
        // The server's error detail is preferred, and the fixed text is used only when the body
        // has none.
        if (!upload.isSuccessful()) throw new Exception(ChatView.errorDetail(stored, "Belge yüklenemedi."));
        uploaded[0] = true;
        // The attachment is cleared on the UI thread as soon as the upload succeeds, before the
        // review request starts.
        view.runOnUi(() -> new ClickHandler(0, view).onClick(null));
        // The review receives the conversation so far as context.
        JSONObject review = new JSONObject().put("conversation_context", new JSONArray(view.history));
        HttpResponse response = HttpClient.request("POST", "/api/chat/documents/" + stored.opt("id") + "/review", review, view.token, 60000);
        JSONObject json = response.toJson();
        if (!response.isSuccessful()) throw new Exception(ChatView.errorDetail(json, "Belge incelenemedi."));
        // If the reply has no answer, a fixed text is shown.
        view.runOnUi(new ReplyPostRunnable(view, json.optString("answer", "Belge incelendi."), json.optJSONArray("artifacts"), json.optJSONArray("actions"), 1));
    }
}
