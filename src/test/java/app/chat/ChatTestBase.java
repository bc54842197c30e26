package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;
import tr.com.murosoft.sohbet.MainActivity;

/** Starts the stand-in server and the app against it; finds, types and clicks as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    protected StandInServer server;
    protected MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        server = StandInServer.start(0);
        HttpClient.baseUrl = "http://127.0.0.1:" + server.port();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the chat's queued background work and the UI work that it posts, until both are done. */
    protected static void settle(ChatView chat) throws Exception {
        for (int i = 0; i < 8; i++) {
            chat.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected ChatView openChat() throws Exception {
        click(activity.menu, "MMP");
        settle(activity.chat);
        return activity.chat;
    }

    protected ChatView login(String user, String password) throws Exception {
        ChatView chat = openChat();
        type(chat, "Kullanıcı adı", user);
        type(chat, "Şifre", password);
        type(chat, "Güvenlik kodu", captcha(chat));
        click(chat, "Sohbete gir");
        settle(chat);
        return chat;
    }

    protected ChatView loginDemo() throws Exception {
        return login("demo", "demo123");
    }

    /** The captcha code that the login screen shows beside "Yenile". */
    protected static String captcha(ChatView chat) {
        return ((TextView) ((ViewGroup) find(chat, "Yenile").getParent()).getChildAt(0)).getText().toString();
    }

    /** Every text view under root whose text or hint starts with the given text, in screen order. */
    protected static List<TextView> findAll(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            if (view.getText().toString().startsWith(text) || (view.getHint() != null && view.getHint().toString().equals(text))) found.add(view);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(findAll(((ViewGroup) root).getChildAt(i), text));
        }
        return found;
    }

    protected static TextView find(View root, String text) {
        List<TextView> found = findAll(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks the view with the text, or its nearest clickable parent (a menu card). */
    protected static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    protected static void type(View root, String hint, String text) {
        ((EditText) find(root, hint)).setText(text);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest notice (ChatView.showNotice). */
    protected static String notice() {
        return shadowOf(dialog()).getMessage().toString();
    }
}
