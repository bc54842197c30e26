/*
 * Switches the chat to a firm's accounting period and fetches that firm's message history off the
 * UI thread. The fetched messages are handed to SwitchTask case 7 on the UI thread.
 */
package app.chat;

import java.net.URLEncoder;

import network.HttpClient;

import org.json.JSONObject;

import R.SwitchTask;

/** Kind 1 sets the firm's period and loads that firm's history for SwitchTask case 7. */
public final class FirmTask implements ThrowingRunnable {
    public final ChatView view;
    public final int kind;
    public final FirmPeriod firm;

    public FirmTask(ChatView view, int kind, FirmPeriod firm) {
        this.view = view;
        this.kind = kind;
        this.firm = firm;
    }

    @Override
    public final void run() throws Exception {
        // The period is set before the request, so a failed fetch still leaves the view on the new
        // period.
        view.period = firm.period;
        // The period is URL-encoded because it goes into the query string.
        HttpResponse response = HttpClient.request("GET", "/api/chat/history?firm_id=" + firm.id + "&period=" + URLEncoder.encode(firm.period, "UTF-8"), null, view.token, 60000);
        JSONObject json = response.toJson();
        if (!response.isSuccessful()) throw new Exception(ChatView.errorDetail(json, "Geçmiş alınamadı."));
        view.runOnUi(new SwitchTask(view, 7, json.optJSONArray("messages")));
    }
}
