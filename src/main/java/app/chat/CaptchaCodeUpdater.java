/*
 * Fills the login form's captcha label and code field; it changes views, so it runs on the UI
 * thread.
 */
package app.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** Shows the captcha's characters, the text of its svg, or says that no code is needed. */
public final class CaptchaCodeUpdater implements Runnable {
    public final ChatView view;
    public final TextView captchaView;
    public final boolean enabled;
    public final String svg;
    public final EditText input;

    public CaptchaCodeUpdater(ChatView view, TextView captchaView, boolean enabled, String svg, EditText input) {
        this.view = view;
        this.captchaView = captchaView;
        this.enabled = enabled;
        this.svg = svg;
        this.input = input;
    }

    @Override
    public final void run() {
        // When disabled, svg is not read and the field is hidden, not cleared.
        if (!enabled) {
            captchaView.setText("Güvenlik kodu gerekmiyor");
            input.setVisibility(View.GONE);
            return;
        }
        // Tags are stripped and the rest trimmed: "<b>AB</b>" shows "AB". Clearing drops a code
        // typed for an earlier captcha.
        captchaView.setText(svg.replaceAll("<[^>]*>", "").trim());
        input.setText("");
        input.setVisibility(View.VISIBLE);
    }
}
