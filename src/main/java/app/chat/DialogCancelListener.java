/*
 * Treats a cancelled dialog as an empty choice: deliverFileResult(null) reports no file, the same
 * way the failed picker and camera launches do.
 */
package app.chat;

import android.content.DialogInterface;

import tr.com.murosoft.sohbet.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public DialogCancelListener(MainActivity mainActivity) { activity = mainActivity; }
    @Override
    public final void onCancel(DialogInterface dialog) { activity.deliverFileResult(null); }
}
