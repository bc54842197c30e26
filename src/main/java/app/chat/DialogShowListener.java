/*
 * Once the AlertDialog is shown, its positive button's click handling is replaced with a
 * VerificationClickListener that gets the owner, the dialog, the input field and the JSON data.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
    public final ChatView owner;
    public final AlertDialog dialog;
    public final EditText input;
    public final JSONObject json;

    public DialogShowListener(ChatView owner, AlertDialog dialog,
            EditText input, JSONObject json)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.json = json;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // getButton returns null until the dialog is shown, and a listener set directly on the
        // button replaces the default one that dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new VerificationClickListener(owner, dialog, input, json));
    }
}
