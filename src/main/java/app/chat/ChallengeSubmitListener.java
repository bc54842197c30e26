/*
 * Builds a JSON body from the challenge token and the entered code, then queues LoginRequest kind
 * 1 on the executor with ChatCallback 0 reporting failures.
 */
package app.chat;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts the two-factor code of the "İkinci doğrulama" dialog with LoginRequest kind 1. */
public final class ChallengeSubmitListener implements DialogInterface.OnClickListener {
    public final ChatView view;
    public final String challengeToken;
    public final EditText input;

    public ChallengeSubmitListener(ChatView view, String challengeToken, EditText input) {
        this.view = view;
        this.challengeToken = challengeToken;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("challenge_token", challengeToken);
            // Surrounding spaces are trimmed; an empty code is still posted.
            payload.put("code", input.getText().toString().trim());
        } catch (JSONException ignored) {
        }
        // An UNAUTHORIZED failure here clears the saved token through ChatCallback's first branch.
        view.runAsync(new LoginRequest(view, payload, 1), new ChatCallback(view, 0));
    }
}
