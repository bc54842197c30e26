package app.chat;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final ChatView screen;

    public EditorActionHandler(ChatView chatView) {
        this.screen = chatView;
    }

    /**
     * Action id 4 is IME_ACTION_SEND. Returning true consumes it, while other actions return false
     * and keep the default handling.
     */
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == 4) {
            this.screen.sendInput();
            return true;
        }
        this.screen.getClass();
        return false;
    }
}
