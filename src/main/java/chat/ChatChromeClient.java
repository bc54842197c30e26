package chat;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import R.SwitchTask;

import tr.com.murosoft.sohbet.MainActivity;

/** Hands a product page's permission request to SwitchTask case 5 on the UI thread. */
public final class ChatChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChatChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        activity.runOnUiThread(new SwitchTask(this, 5, request));
    }
}
