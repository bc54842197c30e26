/*
 * Fetches a captcha from the server on a background runnable, writes the returned challenge token
 * into the caller's one-element array, and passes the enabled flag and SVG text to a
 * CaptchaCodeUpdater posted through the screen's runOnUi. A non-success response throws an
 * exception carrying the server's error detail or a fixed fallback message.
 */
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

    public CaptchaLoader(ChatView screen, String[] challengeToken, TextView captchaView, EditText captchaInput) {
        this.screen = screen;
        this.challengeToken = challengeToken;
        this.captchaView = captchaView;
        this.captchaInput = captchaInput;
    }

    @Override
    public final void run() throws java.lang.Exception {
        HttpResponse response = HttpClient.request("GET", "/api/auth/captcha", null, "", 60000);
        JSONObject json = response.toJson();
        if (!response.isSuccessful()) {
            throw new Exception(ChatView.errorDetail(json, "Güvenlik kodu alınamadı."));
        }
        boolean enabled = json.optBoolean("enabled", false);
        // Missing keys fall back to an empty token, an empty SVG and enabled false.
        challengeToken[0] = json.optString("challenge_token", "");
        screen.runOnUi(new CaptchaCodeUpdater(screen, captchaView, enabled, json.optString("svg", ""), captchaInput));
    }
}
