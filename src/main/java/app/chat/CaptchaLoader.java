package app.chat;

import android.widget.EditText;
import android.widget.TextView;

import network.HttpClient;

import org.json.JSONObject;

public final class CaptchaLoader implements ThrowingRunnable {
    public final ChatView screen;

    public final String[] challengeToken;

    public final TextView captchaView;

    public final EditText captchaInput;

    public CaptchaLoader(ChatView chatView, String[] tokenHolder, TextView textView, EditText editText) {
        this.screen = chatView;
        this.challengeToken = tokenHolder;
        this.captchaView = textView;
        this.captchaInput = editText;
    }

    /**
     * The captcha is fetched with an empty token because the user is not logged in yet. A failed
     * response throws.
     */
    @Override
    public final void run() throws java.lang.Exception {
        ChatView chatView = this.screen;
        String[] tokenHolder = this.challengeToken;
        TextView textView = this.captchaView;
        EditText editText = this.captchaInput;
        HttpResponse response = HttpClient.request("GET", "/api/auth/captcha", (JSONObject) null, "", 60000);
        JSONObject json = response.toJson();
        if (!response.isSuccessful()) {
            throw new Exception(ChatView.errorDetail(json, "Güvenlik kodu alınamadı."));
        }
        boolean optBoolean = json.optBoolean("enabled", false);
        // The challenge token goes into the shared one-element array, so the caller can send it
        // later. Missing fields default to disabled and empty strings.
        tokenHolder[0] = json.optString("challenge_token", "");
        chatView.runOnUi(new CaptchaCodeUpdater(chatView, textView, optBoolean, json.optString("svg", ""), editText));
    }
}
