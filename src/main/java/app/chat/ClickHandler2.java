package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final FrameLayout layout;
    public final Object arg;

    public ClickHandler2(FrameLayout frameLayout, Object arg, int i) {
        this.kind = i;
        this.layout = frameLayout;
        this.arg = arg;
    }

    /**
     * Kind 0 toggles speech output, kind 1 reads arg aloud, and any other kind opens arg as a URL.
     * The kind decides whether layout is cast to ChatView or MenuScrollView.
     */
    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object arg = this.arg;
        FrameLayout layout = this.layout;
        switch (i) {
            case 0:
                ChatView chatView = (ChatView) layout;
                boolean z = !chatView.ttsEnabled;
                chatView.ttsEnabled = z;
                // Turning speech off also stops any utterance already playing.
                if (!z) {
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
