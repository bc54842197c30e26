/*
 * Checks the code typed into the portal dialog and starts the verification in the background.
 */
package app.chat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/** The portal dialog's "Devam et": an empty code keeps it open, any other is sent. */
public final class VerificationClickListener implements View.OnClickListener {
    public final ChatView view;
    public final AlertDialog dialog;
    public final EditText input;
    public final JSONObject action;

    public VerificationClickListener(ChatView view, AlertDialog dialog, EditText input, JSONObject action) {
        this.view = view;
        this.dialog = dialog;
        this.input = input;
        this.action = action;
    }

    @Override
    public final void onClick(View button) {
        // Surrounding spaces are dropped, so a code of only spaces counts as empty.
        String code = input.getText().toString().trim();
        if (code.isEmpty()) {
            input.setError("Güvenlik kodunu girin.");
            return;
        }
        // The dialog is closed only after a code is accepted. The empty case returns earlier and
        // leaves it open.
        dialog.dismiss();
        // SqliteEventTask kind 3 receives the code and the action's challenge_id, which is "" if
        // absent. ChatCallback kind 0 receives any error.
        view.runAsync(new SqliteEventTask(view, code, action.optString("challenge_id"), 3), new ChatCallback(view, 0));
    }
}
