/*
 * Applies results of background work to the chat views, with kind choosing among an attachment
 * preview, a document upload failure and a confirmed voucher reply. The fields uri, view and text
 * hold different types for each kind, and each branch casts them to match.
 */
package app.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONObject;

public final class ResultTask implements Runnable
{
    public final int kind;
    public final ChatView owner;
    public final Object uri;
    public final Object view;
    public final Object text;

    public ResultTask(ChatView owner, Object uri, Object view, Object text, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.uri = uri;
        this.view = view;
        this.text = text;
    }

    /**
     * Fixes kind 1, with the upload-started flag array in view, the URI in uri and the message in
     * text.
     */
    public ResultTask(ChatView owner, boolean[] uploadStarted, Uri selectedUri, String message)
    {
        this.kind = 1;
        this.owner = owner;
        this.view = uploadStarted;
        this.uri = selectedUri;
        this.text = message;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                // The preview is applied only if this URI is still the pending one and the bar is
                // visible; clearing the attachment sets pendingUri to null, so a preview that
                // arrives late is dropped.
                if (((Uri) uri).equals(owner.pendingUri) &&
                        owner.attachmentBar.getVisibility() == View.VISIBLE)
                {
                    ((ImageView) view).setImageBitmap((Bitmap) text);
                }
                break;
            case 1:
                boolean[] started = (boolean[]) view;
                // If the upload never started, the URI is restored as pending so the document can
                // be sent again; the status and bubble texts also depend on started[0].
                if (!started[0]) owner.pendingUri = (Uri) uri;
                String message = ChatView.friendlyError((String) text);
                owner.statusText.setText(started[0]
                        ? "Belge y\u00fcklendi ancak inceleme tamamlanamad\u0131."
                        : "Belge korundu. Ba\u011flant\u0131 gelince G\u00f6nder d\u00fc\u011fmesine yeniden dokunabilirsiniz.");
                owner.addBubble(started[0]
                        ? "Belge sunucuya ula\u015ft\u0131 ancak inceleme tamamlanamad\u0131: ".concat(message)
                        : "Dosya g\u00f6nderilemedi. " + message + " Belge silinmedi; yeniden taraman\u0131z gerekmiyor.",
                        false,
                        null);
                break;
            default:
                // Here view holds the JSON result and uri holds the Button; a missing
                // voucher_number leaves the label with an empty suffix.
                JSONObject result = (JSONObject) view;
                String reply = "Onayland\u0131 \u00b7 Fi\u015f " + result.optString("voucher_number", "");
                ((Button) uri).setText(reply);
                owner.addBubble((String) text, false, null);
                // The reply is spoken only when ttsEnabled is set.
                if (owner.ttsEnabled) owner.speakReply((String) text);
                break;
        }
    }
}
