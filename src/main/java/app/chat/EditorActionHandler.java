package app.chat;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final ChatView screen;

    public EditorActionHandler(ChatView screen) {
        this.screen = screen;
    }

    /**
     * Returning true consumes IME_ACTION_SEND, while other actions return false and keep the
     * default handling.
     */
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.screen.sendInput();
            return true;
        }
        this.screen.getClass();
        return false;
    }
}
