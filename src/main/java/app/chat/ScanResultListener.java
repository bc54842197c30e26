/*
 * Receives the scanner task's outcome: on success it launches the scanner's screen, and on failure
 * it shows a toast.
 */
package app.chat;

import android.content.IntentSender;
import android.widget.Toast;

import tasks.FailureListener;
import tasks.SuccessListener;

import tr.com.murosoft.sohbet.MainActivity;

/** Starts the scanner's IntentSender (request 1102), or reports its failure as the picker does. */
public final class ScanResultListener implements SuccessListener, FailureListener {
    public final MainActivity activity;

    public ScanResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object sender) {
        try {
            // The scanned document returns through MainActivity.onActivityResult under request
            // code 1102.
            activity.startIntentSenderForResult((IntentSender) sender, 1102, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            onFailure(e);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        Toast.makeText(activity, "Belge tarayıcı açılamadı.", Toast.LENGTH_LONG).show();
        // deliverFileResult ignores a null uri, so the current attachment stays unchanged.
        activity.deliverFileResult(null);
    }
}
