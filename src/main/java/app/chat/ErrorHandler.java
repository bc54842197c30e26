package app.chat;

import android.widget.TextView;

import R.SwitchTask;

/** Kind 2 shows the friendly error on the given text view (SwitchTask case 9). */
public final class ErrorHandler implements StringCallback {
    public final ChatView view;
    public final int kind;
    public final TextView target;

    public ErrorHandler(ChatView view, int kind, TextView target) {
        this.view = view;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onError(String message) {
        view.runOnUi(new SwitchTask(target, 9, ChatView.friendlyError(message)));
    }
}
