/*
 * Each run starts a captcha reload by passing owner.runAsync a CaptchaLoader, built from the
 * owner, the token array, the message view and the input field, as the work, and ErrorHandler kind
 * 2, bound to statusView, as the callback.
 */
package app.chat;

import android.widget.EditText;
import android.widget.TextView;

public final class RefreshTask implements Runnable
{
    public final ChatView owner;
    public final String[] tokens;
    public final TextView messageView;
    public final EditText inputField;
    public final TextView statusView;

    public RefreshTask(ChatView owner, String[] tokens, TextView messageView,
            EditText inputField, TextView statusView)
    {
        this.owner = owner;
        this.tokens = tokens;
        this.messageView = messageView;
        this.inputField = inputField;
        this.statusView = statusView;
    }

    @Override
    public final void run()
    {
        owner.runAsync(new CaptchaLoader(owner,
                tokens,
                messageView,
                inputField),
                new ErrorHandler(owner, 2, statusView));
    }
}
