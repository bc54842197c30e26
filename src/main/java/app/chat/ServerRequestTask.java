/*
 * Runs one of two server calls selected by kind. Kind 0 posts a logout with text as the token and
 * ignores the response. Any other value sends text as a chat message along with the selected firm,
 * the period and the chat history as context. A successful reply goes to the UI thread as a
 * ReplyPostRunnable, and a failure throws with the server's error detail or a fallback message.
 */
package app.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import network.HttpClient;

public final class ServerRequestTask implements ThrowingRunnable {
    public final int kind;
    public final ChatView screen;
    public final String text;

    public ServerRequestTask(ChatView screen, String text, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.text = text;
    }

    @Override
    public final void run() throws Exception {
        ChatView chatView = this.screen;
        switch (kind) {
            case 0:
                chatView.getClass();
                HttpClient.request("POST", "/api/auth/logout", new JSONObject(), text, 60000);
                return;
            default:
                JSONObject body = new JSONObject();
                FirmPeriod selectedFirm = chatView.selectedFirm();
                // JSONObject.NULL keeps the firm_id key present with a null value when no firm is
                // selected, because putting a plain null would remove the key.
                body.put("firm_id", selectedFirm == null ? JSONObject.NULL : Integer.valueOf(selectedFirm.id));
                body.put("period", chatView.period);
                body.put("message", text);
                body.put("conversation_context", new JSONArray(chatView.history));
                HttpResponse response = HttpClient.request("POST", "/api/chat/context", body, chatView.token, 60000);
                JSONObject json = response.toJson();
                if (!response.isSuccessful()) {
                    throw new Exception(ChatView.errorDetail(json, "ExampleAI yanıt veremedi."));
                }
                // A missing answer falls back to a fixed text, and missing artifacts or actions
                // arrive as null.
                chatView.runOnUi(new ReplyPostRunnable(chatView, json.optString("answer", "İşlem tamamlandı."), json.optJSONArray("artifacts"), json.optJSONArray("actions"), 1));
                return;
        }
    }
}
