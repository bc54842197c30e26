/*
 * Turns the option tapped in a list dialog into a chat message made from its code and label.
 */
package app.chat;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/** Kind 2 sends the chosen option's code and label as the next message. */
public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final ChatView view;
    public final JSONArray options;
    public final int kind;

    public OptionClickListener(ChatView view, JSONArray options, int kind) {
        this.view = view;
        this.options = options;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONObject option = options.optJSONObject(which);
        // A tapped index with no JSON object at that position does nothing.
        if (option == null) return;
        // Each key is tried in turn. A missing code gives an empty string.
        String code = option.optString("code", option.optString("account_code"));
        String label = option.optString("label", option.optString("title", option.optString("account_name", option.optString("name"))));
        // The trim drops the gap when one part is empty. For example, code "" and label "Kasa"
        // sends "Kasa".
        view.sendText((code + " " + label).trim());
    }
}
