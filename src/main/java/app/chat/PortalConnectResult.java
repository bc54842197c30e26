/*
 * Reports the portal connection result in the chat as a bot bubble and resets the status line.
 */
package app.chat;

/** Shows the outcome of the portal captcha. */
public final class PortalConnectResult implements Runnable {
    public final ChatView view;
    public final boolean authenticated;
    public final int saved;
    public final String message;

    public PortalConnectResult(ChatView view, boolean authenticated, int saved, String message) {
        this.view = view;
        this.authenticated = authenticated;
        this.saved = saved;
        this.message = message;
    }

    @Override
    public final void run() {
        // A non-empty server message wins. Otherwise the text depends on whether authentication
        // succeeded.
        String text = !message.isEmpty() ? message
                : authenticated ? "Dijital Vergi Dairesi bağlantısı kuruldu." : "Dijital Vergi Dairesi bağlantısı kurulamadı.";
        // The count is appended only when positive. For example, saved 3 adds " Kaydedilen: 3",
        // and 0 adds nothing.
        view.addBubble(text + (saved > 0 ? " Kaydedilen: " + saved : ""), false, null);
        view.statusText.setText("Hazır.");
    }
}
