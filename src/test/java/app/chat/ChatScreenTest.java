package app.chat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.StandInServer;

public class ChatScreenTest extends ChatTestBase {
    @Test
    public void firmsFillTheSpinnerOrTheStatusSaysThereAreNone() throws Exception {
        ChatView chat = loginDemo();
        assertEquals("ANADOLU - Anadolu Gıda Ltd. Şti.", chat.firmSpinner.getItemAtPosition(0));
        assertEquals("EGE - Ege Tekstil A.Ş.", chat.firmSpinner.getItemAtPosition(1));

        // Logs out, then restarts the server on a copy of its default data in which the first user
        // has no firms. The client is pointed at the new port, and the back press returns to the
        // menu so that `loginDemo` can open the chat again.
        click(chat, "Çıkış");
        settle(chat);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA)), UTF_8));
        data.getJSONArray("users").getJSONObject(0).put("firms", new JSONArray());
        Path file = Files.createTempFile("firmless", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(UTF_8));
        server.stop();
        server = StandInServer.start(0, file);
        HttpClient.baseUrl = "http://127.0.0.1:" + server.port();
        activity.onBackPressed();
        chat = loginDemo();
        assertEquals(0, chat.firmSpinner.getCount());
        assertEquals("Yetkili firma bulunamadı.", status(chat));
    }

    @Test
    public void selectingAFirmShowsItsHistoryAndAFailedLoadIsRetried() throws Exception {
        ChatView chat = loginDemo();
        // A freshly selected firm starts with only the greeting row.
        assertEquals(1, chat.messageList.getChildCount());
        assertEquals("Hazırım. Ne yapalım?", text(row(chat, 0)));
        send(chat, "Merhaba");

        String base = HttpClient.baseUrl;
        HttpClient.baseUrl = "http://127.0.0.1:1";
        // Selecting the second firm while the server is unreachable leaves a retry status.
        pick(chat, 1);
        assertEquals("Geçmiş alınamadı; yeniden denenecek.", status(chat));
        HttpClient.baseUrl = base;
        // The spinner is already at position 1, and selecting the same position again raises no
        // selection event, so `selectFirm` is called directly.
        chat.selectFirm(chat.firms.get(1));
        settle(chat);
        assertEquals(1, chat.messageList.getChildCount());
        assertEquals("Hazırım. Ne yapalım?", text(row(chat, 0)));
        assertEquals("Hazır.", status(chat));

        // Back on the first firm, its history shows "Merhaba" as the user's own row and the reply
        // as the assistant's. The greeting is not part of the stored history.
        pick(chat, 0);
        assertEquals(2, chat.messageList.getChildCount());
        assertEquals("Merhaba", text(row(chat, 0)));
        assertTrue(own(row(chat, 0)));
        assertTrue(text(row(chat, 1)).startsWith("Merhaba Demo Kullanıcı!"));
        assertFalse(own(row(chat, 1)));
    }

    @Test
    public void aTypedMessageGetsASpokenReply() throws Exception {
        ChatView chat = loginDemo();
        // A message of only blanks is not sent: no row is added and no context request reaches the
        // server.
        send(chat, "   ");
        assertEquals(1, chat.messageList.getChildCount());
        assertFalse(server.log.toString().contains("/api/chat/context"));

        // The text is trimmed before it is shown, and the input is cleared. The reply names the
        // user, the firm, its code and the period, gets a listen button and is spoken aloud.
        send(chat, " Merhaba ");
        assertEquals("", chat.inputField.getText().toString());
        assertEquals("Merhaba", text(row(chat, 1)));
        assertTrue(own(row(chat, 1)));
        String reply = text(row(chat, 2));
        assertTrue(reply, reply.startsWith("Merhaba Demo Kullanıcı! Anadolu Gıda Ltd. Şti. (ANADOLU), 2026-11"));
        assertNotNull(find(row(chat, 2), "🔊 Dinle"));
        assertEquals(reply, shadowOf(chat.tts).getLastSpokenText());

        // With the server unreachable, the user's row is still added and the error is shown as a
        // notice.
        HttpClient.baseUrl = "http://127.0.0.1:1";
        send(chat, "Tekrar");
        assertEquals("Tekrar", text(row(chat, -1)));
        // friendlyError keeps Java's refusal as it is; it rewrites only OkHttp's and Android's phrases
        assertEquals("Connection refused", notice());
    }

    @Test
    public void theVoiceToggleAndListen() throws Exception {
        ChatView chat = loginDemo();
        send(chat, "Birinci");
        String first = text(row(chat, -1));
        // Turning the voice off stops speech at once and relabels the toggle. While it is off, the
        // reply to "İkinci" is not spoken, so the last spoken text is still the first reply.
        click(chat, "Ses açık");
        assertTrue(shadowOf(chat.tts).isStopped());
        assertNotNull(find(chat, "Ses kapalı"));
        send(chat, "İkinci");
        assertEquals(first, shadowOf(chat.tts).getLastSpokenText());

        click(chat, "Ses kapalı");
        assertNotNull(find(chat, "Ses açık"));
        // Turning the voice back on does not speak by itself. The listen button on a row speaks
        // that row's text.
        click(row(chat, -1), "🔊 Dinle");
        assertEquals(text(row(chat, -1)), shadowOf(chat.tts).getLastSpokenText());
    }

    @Test
    public void anArtifactDownloads() throws Exception {
        ChatView chat = loginDemo();
        send(chat, "Merhaba");
        send(chat, "Bu dönemin raporunu hazırla");
        click(row(chat, -1), "⬇ rapor-ANADOLU-2026-11.csv");
        settle(chat);
        // The file goes to the external Downloads directory, or to the files directory when that
        // is null. The CSV is semicolon-separated with a header row, and its total line here
        // counts 2 rows.
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(folder == null ? activity.getFilesDir() : folder, "rapor-ANADOLU-2026-11.csv");
        assertEquals("İndirildi: " + file.getAbsolutePath(), status(chat));
        String csv = new String(Files.readAllBytes(file.toPath()), UTF_8);
        assertTrue(csv, csv.startsWith("sıra;rol;metin\n1;kullanıcı;Merhaba\n2;asistan;"));
        assertTrue(csv, csv.contains("toplam;2;ANADOLU 2026-11\n"));
    }

    @Test
    public void aVoucherDraftIsApprovedOnceAndANotReadyOneCannotBe() throws Exception {
        ChatView chat = loginDemo();
        // Both amount spellings, "1.500,50" and "1500.50", must parse to the same value, which the
        // card shows as "1.500,50" with B for debit and A for credit. Child 0 of the card is its
        // title and children 1 and 2 are the lines.
        send(chat, "100 borç 1.500,50 ve 600 alacak 1500.50");
        ViewGroup card = card(chat);
        assertTrue(text(card).matches("Fiş taslağı · \\d{4}-\\d{2}-\\d{2}"));
        assertEquals(Arrays.asList("100", "B 1.500,50"), texts(card.getChildAt(1)));
        assertEquals(Arrays.asList("600", "A 1.500,50"), texts(card.getChildAt(2)));
        TextView save = find(card, "Onayla ve kaydet");
        assertTrue(save.isEnabled());
        save.performClick();
        settle(chat);
        assertEquals("Onaylandı · Fiş 2026-000001", save.getText().toString());
        assertEquals("Fiş kaydedildi. Fiş no: 2026-000001", text(row(chat, -1)));
        assertTrue(server.log.contains("VOUCHER 2026-000001 approved for ANADOLU 2026-11"));

        // The server refuses a second approval. The button goes back to its initial label and
        // stays enabled, and the status says the draft is already approved.
        save.performClick();
        settle(chat);
        assertTrue(save.isEnabled());
        assertEquals("Onayla ve kaydet", save.getText().toString());
        assertEquals("Bu taslak zaten onaylandı.", status(chat));

        // Unbalanced totals (1.000 against 900) put a check line on the card and turn the button
        // into a disabled "Kontrol gerekiyor".
        send(chat, "100 borç 1.000 600 alacak 900");
        assertNotNull(find(card(chat), "Kontrol: Borç toplamı 1.000,00 ile alacak toplamı 900,00 eşit değil."));
        assertFalse(find(card(chat), "Kontrol gerekiyor").isEnabled());
    }

    @Test
    public void aChosenOptionIsSentAndAnswered() throws Exception {
        ChatView chat = loginDemo();
        send(chat, "Kira gideri için hangi hesap?");
        // The option dialog lists the code and label separated by two spaces, followed by a second
        // line. The chosen option is sent as the user's own message with a single space, and the
        // assistant answers it.
        CharSequence[] items = shadowOf(dialog()).getItems();
        assertEquals(1, items.length);
        assertTrue(items[0].toString().startsWith("770  Genel Yönetim Giderleri\n"));
        shadowOf(dialog()).clickOnItem(0);
        settle(chat);
        assertEquals("770 Genel Yönetim Giderleri", text(row(chat, -2)));
        assertTrue(own(row(chat, -2)));
        assertTrue(text(row(chat, -1)).startsWith("770 Genel Yönetim Giderleri hesabını seçtiniz"));
    }

    @Test
    public void aPortalChallengeTakesTheDrawnCode() throws Exception {
        ChatView chat = loginDemo();
        send(chat, "Dijital vergi dairesine bağlan");
        AlertDialog portal = dialog();
        // The portal dialog shows the drawn code as a bitmap next to a code field.
        assertNotNull(image(portal.getWindow().getDecorView()).getBitmap());
        TextView code = find(portal.getWindow().getDecorView(), "Güvenlik kodu");
        // An empty code sets an error on the field and keeps the dialog open instead of closing
        // it.
        portal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(portal.isShowing());
        assertEquals("Güvenlik kodunu girin.", code.getError().toString());

        // Appending "9" makes the code wrong. The dialog then closes and the failure comes as a
        // notice.
        code.setText(portalCode() + "9");
        portal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(chat);
        assertFalse(portal.isShowing());
        assertEquals("Güvenlik kodu hatalı.", notice());

        send(chat, "Dijital vergi dairesine bağlan");
        portal = dialog();
        find(portal.getWindow().getDecorView(), "Güvenlik kodu").setText(portalCode());
        portal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(chat);
        // With no vouchers approved in this test, the success message reports 0 transferred.
        assertEquals("Dijital Vergi Dairesi bağlantısı kuruldu: Anadolu Gıda Ltd. Şti. 2026-11 için 0 onaylı fiş aktarıldı.", text(row(chat, -1)));
    }

    @Test
    public void firmLabelsAndTheSameFirmGuard() throws Exception {
        ChatView chat = loginDemo();
        // Selecting the firm that is already selected must not load its history again, so the
        // count of history requests stays the same.
        int loads = count("GET /api/chat/history");
        chat.selectFirm(chat.firms.get(0));
        settle(chat);
        assertEquals(loads, count("GET /api/chat/history"));

        // A firm with an empty code is labelled by its name alone, and one with a code as "code -
        // name". Applying this list makes no history request.
        ChatView.applyFirms(chat, new ArrayList<>(Arrays.asList(new FirmPeriod(1, "", "Adsız", "2026-11"), new FirmPeriod(2, "K", "Kodlu", "2026-10"))));
        settle(chat);
        assertEquals("Adsız", chat.firmSpinner.getItemAtPosition(0));
        assertEquals("K - Kodlu", chat.firmSpinner.getItemAtPosition(1));
        assertEquals(loads, count("GET /api/chat/history"));
    }

    @Test
    public void handleActionsSkipsAndStopsAtADialog() throws Exception {
        ChatView chat = loginDemo();
        // Null, plain text, an unknown type and an empty option list are skipped. The first draft
        // becomes a card, and the option list with one entry opens a dialog and stops the loop, so
        // the last draft is never shown: the row count stays 2, greeting plus card.
        chat.handleActions(new JSONArray().put(JSONObject.NULL).put("metin").put(new JSONObject().put("type", "bilinmeyen"))
                .put(new JSONObject().put("options", new JSONArray()))
                .put(new JSONObject().put("type", "voucher_draft").put("draft", new JSONObject().put("date", "2026-11-02")))
                .put(new JSONObject().put("options", new JSONArray().put(new JSONObject().put("code", "1").put("label", "Bir"))))
                .put(new JSONObject().put("type", "voucher_draft").put("draft", new JSONObject().put("date", "2026-11-03"))));
        settle(chat);
        assertEquals(2, chat.messageList.getChildCount());
        assertEquals("Fiş taslağı · 2026-11-02", text(card(chat)));
        assertEquals("[1  Bir]", Arrays.toString(shadowOf(dialog()).getItems()));
    }

    @Test
    public void aDraftCardShowsSixRowsAndTheFirstWarning() throws Exception {
        ChatView chat = loginDemo();
        // A zero debit with zero credit shows as "A 0,00" and 1234.5 shows as "B 1.234,50". Of the
        // 9 lines (120, 600 and 70–76), only the first 6 are listed, then "+ 3 hesap satırı daha".
        // Only the first of the two warnings is shown, and the button reads "Kontrol gerekiyor".
        JSONArray lines = new JSONArray().put(new JSONObject().put("account_code", "120").put("debit", 1234.5))
                .put(new JSONObject().put("account_code", "600").put("debit", 0).put("credit", 0));
        for (int i = 0; i < 7; i++) lines.put(new JSONObject().put("account_code", "7" + i).put("credit", 1));
        chat.addVoucherDraft(new JSONObject().put("date", "2026-11-02").put("lines", lines).put("warnings", new JSONArray().put("Bir").put("İki")));
        assertEquals(Arrays.asList("Fiş taslağı · 2026-11-02", "120", "B 1.234,50", "600", "A 0,00", "70", "A 1,00", "71", "A 1,00",
                "72", "A 1,00", "73", "A 1,00", "+ 3 hesap satırı daha", "Kontrol: Bir", "Kontrol gerekiyor"), texts(card(chat)));
    }

    @Test
    public void historyKeepsTheLast80Lines() throws Exception {
        ChatView chat = openChat();
        for (int i = 0; i < 85; i++) chat.addHistory("satır " + i);
        assertEquals(80, chat.history.size());
        assertEquals("satır 5", chat.history.get(0));
        assertEquals("satır 84", chat.history.get(79));
    }

    private static void send(ChatView chat, String text) throws Exception {
        type(chat, "MuroAI'ye yazın", text);
        click(chat, "Gönder");
        settle(chat);
    }

    private static void pick(ChatView chat, int position) throws Exception {
        chat.firmSpinner.setSelection(position);
        settle(chat);
    }

    /** Row i of the messages, counted from the end when negative. */
    private static ViewGroup row(ChatView chat, int i) {
        // For example, -1 gives the last row, at index `getChildCount() - 1`.
        return (ViewGroup) chat.messageList.getChildAt(i < 0 ? chat.messageList.getChildCount() + i : i);
    }

    private static ViewGroup card(ChatView chat) {
        // A draft card is the first child of the last row.
        return (ViewGroup) row(chat, -1).getChildAt(0);
    }

    private static boolean own(View row) {
        // The user's own messages are aligned to the end. The mask compares only the horizontal
        // part of the gravity.
        return (((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
    }

    private static String text(View root) {
        return texts(root).get(0);
    }

    /**
     * Every text starts with "", so `findAll` returns every text view under the root, in screen
     * order.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : findAll(root, "")) out.add(view.getText().toString());
        return out;
    }

    private static String status(ChatView chat) {
        return chat.statusText.getText().toString();
    }

    /**
     * Depth-first search that returns the first ImageView holding a bitmap drawable, or null if
     * there is none.
     */
    private static BitmapDrawable image(View root) {
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable) return (BitmapDrawable) ((ImageView) root).getDrawable();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            BitmapDrawable found = image(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Takes the last "PORTAL " line of a copy of the server log and returns its last
     * space-separated word as the code. Iterating a copy means lines the server appends meanwhile
     * cannot disturb the loop.
     */
    private String portalCode() {
        String line = "";
        for (String entry : new ArrayList<>(server.log)) if (entry.startsWith("PORTAL ")) line = entry;
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Counts the server log lines that start with the given request, again iterating a copy.
     */
    private int count(String request) {
        int n = 0;
        for (String line : new ArrayList<>(server.log)) if (line.startsWith(request)) n++;
        return n;
    }
}
