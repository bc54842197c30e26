/*
 * Handles three kinds of clicks, chosen by kind: 0 flips the ChatView's text-to-speech flag and
 * relabels the Button passed as arg, 1 speaks the arg string through ChatView.speakReply, and any
 * other value opens the arg string as a URI with an ACTION_VIEW intent from the MenuScrollView's
 * context. layout and arg are cast according to kind, so a mismatched pairing fails with a
 * ClassCastException.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class LinkClickListener implements View.OnClickListener {
    public final int kind;
    public final FrameLayout layout;
    public final Object arg;

    public LinkClickListener(FrameLayout layout, Object arg, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChatView chatView = (ChatView) layout;
                boolean enabled = !chatView.ttsEnabled;
                chatView.ttsEnabled = enabled;
                // Speech is stopped only when turning off, and a null tts is skipped.
                if (!enabled) {
                    TextToSpeech tts = chatView.tts;
                    if (tts != null) {
                        tts.stop();
                    }
                }
                ((Button) arg).setText(chatView.ttsEnabled ? "Ses açık" : "Ses kapalı");
                return;
            case 1:
                ((ChatView) layout).speakReply((String) arg);
                return;
            default:
                ((MenuScrollView) layout).getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) arg)));
                return;
        }
    }
}
