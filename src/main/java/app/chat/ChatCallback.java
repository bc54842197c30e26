/*
 * One class fills three roles, chosen by where an instance is passed: window insets listener,
 * firm-loading work, and failure callback. run ignores kind and always fetches the firms, converts
 * each object entry to a FirmPeriod, and hands the list to SwitchTask 10 on the UI thread. onError
 * checks the unauthorized prefix first and otherwise routes by kind.
 */
package app.chat;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import R.SwitchTask;

/**
 * Kind 1 keeps the screen clear of the system bars and the keyboard, kind 3 loads the firms, and
 * kinds 4, 2 and 0 report a failed firm load, history load and message.
 */
public final class ChatCallback implements ThrowingRunnable, StringCallback, OnApplyWindowInsetsListener {
    public final ChatView view;
    public final int kind;

    public ChatCallback(ChatView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View target, WindowInsetsCompat insets) {
        // The union of system bars and keyboard takes the larger value per side: an 800px keyboard
        // over a 48px navigation bar gives bottom padding 800.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        target.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Consuming the insets keeps child views from padding for them again.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public final void run() throws Exception {
        HttpResponse response = HttpClient.request("GET", "/api/chat/firms", null, view.token, 60000);
        JSONObject json = response.toJson();
        if (!response.isSuccessful()) throw new Exception(ChatView.errorDetail(json, "Firmalar alınamadı."));
        JSONArray list = json.optJSONArray("firms");
        ArrayList<FirmPeriod> firms = new ArrayList<>();
        // A missing "firms" array yields an empty list; non-object entries are skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject firm = list.optJSONObject(i);
            if (firm != null) firms.add(new FirmPeriod(firm.optInt("id"), firm.optString("code"), firm.optString("name"), firm.optString("period")));
        }
        view.runOnUi(new SwitchTask(view, 10, firms));
    }

    /** An expired session ends as a logout does and shows the login. */
    @Override
    public final void onError(String message) {
        // Clearing the token in memory and in prefs keeps a restart from reusing it.
        if (message.startsWith("UNAUTHORIZED:")) {
            view.token = "";
            view.prefs.edit().remove("token").apply();
            view.runOnUi(new ViewUpdateTask(view, 3));
        } else if (kind == 2) {
            view.runOnUi(new ViewUpdateTask(view, 4));
        } else if (kind == 4) {
            view.runOnUi(new UploadStatusTask(view, ChatView.friendlyError(message), 2));
        } else {
            view.showNotice(ChatView.friendlyError(message));
        }
    }
}
