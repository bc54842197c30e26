/*
 * Robolectric tests of the chat login flow in ChatView. Each test drives the form by its visible
 * labels and settles before asserting. It then checks the UI and the server's request log, whose
 * lines read method, path, arrow and status. The helpers here do three things: read the error
 * label beside the submit button, take the last mailed code from the log, and assert the logged-in
 * or logged-out state.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import network.HttpClient;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends ChatTestBase {
    private static final String UNREACHABLE = "MMP sunucusuna şu anda ulaşılamıyor. İnternet veya sunucu bağlantısını kontrol edin.";

    /**
     * Counts log lines that start with the prefix. So "GET /api/auth/captcha -> 200" counts only
     * successful fetches, while a prefix with no status counts every attempt. The stream runs
     * under the log's monitor.
     */
    private long count(String line) {
        synchronized (server.log) { return server.log.stream().filter(l -> l.startsWith(line)).count(); }
    }

    /** The login screen's error text, just above "Sohbete gir". */
    private static String error(ChatView chat) {
        // Relies on the error label being the submit button's directly preceding sibling in the
        // same parent.
        View submit = find(chat, "Sohbete gir");
        ViewGroup form = (ViewGroup) submit.getParent();
        return ((TextView) form.getChildAt(form.indexOfChild(submit) - 1)).getText().toString();
    }

    private static void submit(ChatView chat, String captcha) throws Exception {
        type(chat, "Güvenlik kodu", captcha);
        click(chat, "Sohbete gir");
        settle(chat);
    }

    private String mailedCode() {
        String mail = "";
        // Keeps the last matching line, so after a second login the newest code wins. With no mail
        // logged, mail stays empty and substring(-6) throws.
        synchronized (server.log) { for (String l : server.log) if (l.startsWith("MAIL to ikili@ornek.example: ")) mail = l; }
        return mail.substring(mail.length() - 6);
    }

    private static void verify(ChatView chat, String code) throws Exception {
        // The code field lives in the dialog's window, not in chat, so it is searched from the
        // dialog's decor view.
        type(dialog().getWindow().getDecorView(), "6 haneli doğrulama kodu", code);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(chat);
    }

    private static void assertChat(ChatView chat) {
        assertNull(find(chat, "Sohbete gir"));
        assertNotNull(find(chat, "Çıkış"));
    }

    private static void assertLoggedOut(ChatView chat) {
        assertNotNull(find(chat, "Sohbete gir"));
        // All three are needed: the visible form, the in-memory token and the persisted one, which
        // a later activity reads.
        assertEquals("", chat.token);
        assertNull(chat.prefs.getString("token", null));
    }

    @Test
    public void captchaLoadsAndRefreshes() throws Exception {
        ChatView chat = openChat();
        String first = captcha(chat);
        assertTrue(first, first.matches("[A-Z2-9]{5}"));
        click(chat, "Yenile");
        settle(chat);
        // One fetch on opening plus one from Yenile.
        assertEquals(2, count("GET /api/auth/captcha -> 200"));
        assertNotEquals(first, captcha(chat));
        type(chat, "Kullanıcı adı", "demo");
        type(chat, "Şifre", "demo123");
        submit(chat, captcha(chat));
        assertChat(chat);
    }

    @Test
    public void emptyUsernameOrPasswordSendsNothing() throws Exception {
        ChatView chat = openChat();
        type(chat, "Kullanıcı adı", "  ");
        type(chat, "Şifre", "demo123");
        submit(chat, captcha(chat));
        assertEquals("Kullanıcı adı ve şifre girilmelidir.", error(chat));
        type(chat, "Kullanıcı adı", "demo");
        type(chat, "Şifre", "");
        submit(chat, captcha(chat));
        assertEquals("Kullanıcı adı ve şifre girilmelidir.", error(chat));
        // The prefix has no status, so zero means no login request was sent at all.
        assertEquals(0, count("POST /api/auth/login"));
    }

    @Test
    public void wrongPasswordOrCaptchaShowsDetailAndNewCaptcha() throws Exception {
        ChatView chat = login("demo", "yanlis");
        assertEquals("Kullanıcı adı veya şifre hatalı.", error(chat));
        // A failed login fetches a fresh captcha, making one on opening plus one after the error.
        assertEquals(2, count("GET /api/auth/captcha -> 200"));
        type(chat, "Şifre", "demo123");
        // Picks a code that cannot match the shown one: "33333" if the shown code is "22222",
        // otherwise "22222".
        submit(chat, "22222".equals(captcha(chat)) ? "33333" : "22222");
        assertEquals("Güvenlik kodu hatalı.", error(chat));
        assertEquals(3, count("GET /api/auth/captcha -> 200"));
        assertEquals("", chat.token);
    }

    @Test
    public void rightLoginSavesTokenAndOpensChat() throws Exception {
        ChatView chat = loginDemo();
        assertTrue(chat.token.length() >= 16);
        assertEquals(chat.token, chat.prefs.getString("token", null));
        assertChat(chat);
        assertEquals(1, count("GET /api/chat/firms -> 200"));
    }

    @Test
    public void twoFactorByEmail() throws Exception {
        ChatView chat = login("ikili", "ikili123");
        assertEquals("İkinci doğrulama", shadowOf(dialog()).getTitle());
        assertEquals("ikili@ornek.example adresine gönderilen 6 haneli kodu girin.", shadowOf(dialog()).getMessage());
        assertEquals("", chat.token);
        // Same choice as for the captcha, so the code is surely wrong.
        verify(chat, mailedCode().equals("000000") ? "111111" : "000000");
        assertEquals("Doğrulama kodu hatalı.", notice());
        assertEquals("", chat.token);
        // After the rejected code the test logs in again with a fresh captcha, then confirms with
        // the last mailed code.
        click(chat, "Yenile");
        settle(chat);
        submit(chat, captcha(chat));
        verify(chat, mailedCode());
        assertChat(chat);
        assertEquals(chat.token, chat.prefs.getString("token", null));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        ChatView chat = loginDemo();
        String token = chat.token;
        click(chat, "Çıkış");
        settle(chat);
        assertLoggedOut(chat);
        assertEquals(1, count("POST /api/auth/logout -> 200"));
        // The old token no longer works for a direct request after logout.
        assertThrows(UnauthorizedException.class, () -> HttpClient.request("GET", "/api/chat/firms", null, token, 5000));
    }

    @Test
    public void unauthorizedChatCallReturnsToLogin() throws Exception {
        ChatView chat = loginDemo();
        // Ends the session on the server directly, so the app still holds a token the server
        // rejects.
        HttpClient.request("POST", "/api/auth/logout", new JSONObject(), chat.token, 5000);
        type(chat, "MuroAI'ye yazın", "Merhaba");
        click(chat, "Gönder");
        settle(chat);
        assertEquals(1, count("POST /api/chat/context -> 401"));
        assertLoggedOut(chat);
    }

    @Test
    public void friendlyError() throws Exception {
        assertEquals("Bağlantı kurulamadı.", ChatView.friendlyError(null));
        assertEquals("Bağlantı kurulamadı.", ChatView.friendlyError(""));
        for (String m : new String[] {"failed to connect to /10.0.0.1", "Read timed out", "SocketTimeoutException: timeout", "Unable to resolve host \"x\""}) {
            assertEquals(m, UNREACHABLE, ChatView.friendlyError(m));
        }
        assertEquals("Güvenlik kodu hatalı.", ChatView.friendlyError("Güvenlik kodu hatalı."));
        Locale locale = Locale.getDefault();
        // Under Turkish rules, plain toLowerCase turns "I" into dotless "ı", giving "connect tımed
        // out". This checks the match still works there. The finally block restores the default
        // locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(UNREACHABLE, ChatView.friendlyError("CONNECT TIMED OUT"));
        } finally {
            Locale.setDefault(locale);
        }
        // Nothing listens on loopback port 1, so the request made on opening fails. The form must
        // show friendlyError's text for a refused connection.
        HttpClient.baseUrl = "http://127.0.0.1:1";
        ChatView chat = openChat();
        assertEquals(ChatView.friendlyError("Connection refused"), error(chat));
    }

    @Test
    public void errorDetail() throws Exception {
        // Precedence: detail, even when empty, then message, then the fallback.
        assertEquals("d", ChatView.errorDetail(new JSONObject("{\"detail\":\"d\",\"message\":\"m\"}"), "f"));
        assertEquals("", ChatView.errorDetail(new JSONObject("{\"detail\":\"\",\"message\":\"m\"}"), "f"));
        assertEquals("m", ChatView.errorDetail(new JSONObject("{\"message\":\"m\"}"), "f"));
        assertEquals("f", ChatView.errorDetail(new JSONObject(), "f"));
    }

    @Test
    public void saveTokenNeedsSixteenCharacters() throws Exception {
        ChatView chat = openChat();
        // Null, empty and fifteen characters are all rejected with the same message and leave the
        // chat logged out. Sixteen characters is accepted.
        for (String bad : new String[] {null, "", "0123456789abcde"}) {
            assertEquals("Oturum anahtarı alınamadı.", assertThrows(Exception.class, () -> chat.saveToken(bad)).getMessage());
            assertLoggedOut(chat);
        }
        chat.saveToken("0123456789abcdef");
    }
}
