package app.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import network.HttpClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AttachmentTest extends ChatTestBase {
    private static final String MIC = "android.permission.RECORD_AUDIO";

    /**
     * FileProvider keeps its path roots in a static cache keyed by authority, and each test gets a
     * fresh activity cache directory, so the cache is cleared or `getUriForFile` would resolve
     * against an earlier test's directory.
     */
    @Before
    public void forgetCacheRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * `findAll` matches by prefix, so this keeps only the view whose text is exactly the send
     * label.
     */
    private static void send(ChatView chat) {
        findAll(chat, "Gönder").stream().filter(v -> v.getText().toString().equals("Gönder")).findFirst().get().performClick();
    }

    /**
     * Writes a blank PNG of the given size under `cache/camera` and returns its content URI. The
     * authority must be one the app's provider serves, which the camera test checks by its URI
     * prefix.
     */
    private Uri image(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "camera/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return FileProvider.getUriForFile(activity, "tr.com.murosoft.sohbet.fileprovider", file);
    }

    /**
     * `onActivityResult` is protected on Activity, so it is called by reflection. The main looper
     * is then idled so that anything it posts has run.
     */
    private void result(int request, int code, Intent data) {
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, request),
                ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, data));
        idle();
    }

    /**
     * Opens the attachment chooser, checks that it offers exactly three items and clicks the one
     * at the given index: 0 scans, 1 picks an image and 2 opens the camera.
     */
    private void chooser(ChatView chat, int item) {
        click(chat, "＋");
        assertEquals(3, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /**
     * The first click starts recording, shown by the "■" label. The bytes are then written into
     * the recording file in place of real audio, and the second click stops the recording and
     * hands it on for upload.
     */
    private File record(ChatView chat, byte[] audio) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        chat.micButton.performClick();
        assertEquals("■", chat.micButton.getText().toString());
        File file = chat.recordingFile;
        Files.write(file.toPath(), audio);
        chat.micButton.performClick();
        settle(chat);
        return file;
    }

    /**
     * The preview is the first child of the attachment bar. It returns null while no bitmap has
     * been set.
     */
    private Bitmap preview(ChatView chat) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) chat.attachmentBar.getChildAt(0)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Sets only `totalMem`, which the scanner check reads; for example, `1800L << 20` is 1800 MiB.
     */
    private void memory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = bytes;
        shadowOf((ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Installs the services package with the given version code and an activity that answers the
     * scan action in the default category. Without that filter, no activity would resolve for the
     * scan intent. Calling this again replaces the installed version.
     */
    private void playServices(int version) throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = version;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(gms);
        ComponentName scanner = new ComponentName(gms.packageName, gms.packageName + ".Scanner");
        packages.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.android.gms.mlkit.ACTION_SCAN_DOCUMENT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);
    }

    @Test
    public void micAsksPermissionRecordsUploadsAndRejectsTooShort() throws Exception {
        ChatView chat = loginDemo();
        // Without the permission, the first tap only asks for it, with request code 2201, and
        // tells the user to tap again.
        chat.micButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2201, asked.requestCode);
        assertEquals(MIC, asked.requestedPermissions[0]);
        assertEquals("Mikrofon iznini verdikten sonra ses düğmesine yeniden dokunun.", notice());

        File file = record(chat, new byte[] {1, 2, 3, 4});
        assertNotNull(find(chat.messageList, "🎤 Ses mesajı"));
        assertTrue(server.log.contains("POST /api/chat/audio -> 200"));
        // The server's reply echoes the file name, the type and the byte count (4 here). Once the
        // upload succeeds, the local file is deleted.
        assertNotNull(find(chat.messageList, "Ses kaydınızı aldım (" + file.getName() + ", audio/mp4, 4 bayt)"));
        assertFalse(file.exists());

        // This simulates a recorder whose `stop` throws, as happens with too short a recording.
        // The file must be deleted, and the unchanged count of audio POSTs (1) shows that nothing
        // was uploaded.
        File shortOne = File.createTempFile("kisa", ".m4a", activity.getCacheDir());
        chat.recordingFile = shortOne;
        chat.recording = true;
        chat.recorder = new MediaRecorder(activity) {
            @Override public void stop() { throw new IllegalStateException("stop failed"); }
        };
        chat.micButton.performClick();
        assertEquals("Ses kaydı çok kısa veya geçersiz. Yeniden deneyin.", notice());
        assertFalse(shortOne.exists());
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("POST /api/chat/audio")).count());
    }

    @Test
    public void failedVoiceUploadIsKeptThenResentOrDeleted() throws Exception {
        ChatView chat = loginDemo();
        // Port 1 refuses connections, so the upload fails. The base URL is restored right after,
        // so that the resend can reach the server.
        HttpClient.baseUrl = "http://127.0.0.1:1";
        File file = record(chat, new byte[] {5, 6, 7});
        HttpClient.baseUrl = "http://127.0.0.1:" + server.port();
        assertTrue(file.exists());
        // A failed upload keeps the file as `pendingFile` and offers a dialog: the positive button
        // resends it and the negative button deletes it.
        assertSame(file, chat.pendingFile);
        assertNotNull(find(chat.messageList, "Ses mesajı işlenemedi: "));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(chat);
        assertNotNull(find(chat.messageList, "Ses kaydınızı aldım (" + file.getName()));
        assertFalse(file.exists());
        assertNull(chat.pendingFile);

        // An empty recording is refused with a notice, but the file stays until the negative
        // button deletes it and clears `pendingFile`.
        File empty = record(chat, new byte[0]);
        assertEquals("Dosya boş.", notice());
        assertTrue(empty.exists());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(empty.exists());
        assertNull(chat.pendingFile);
        assertEquals("Ses kaydı silindi.", chat.statusText.getText().toString());
    }

    @Test
    public void pickedImageShowsNameAndPreviewAndIsRemoved() throws Exception {
        ChatView chat = loginDemo();
        chooser(chat, 1);
        // Item 1 starts a picker for result with code 1101. The result then carries the image URI
        // in its data.
        assertEquals(1101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri uri = image("fis.png", 40, 20);
        result(1101, Activity.RESULT_OK, new Intent().setData(uri));
        settle(chat);
        assertEquals(uri, chat.pendingUri);
        assertEquals(View.VISIBLE, chat.attachmentBar.getVisibility());
        assertNotNull(find(chat.attachmentBar, "fis.png"));
        // 40 is the source width: a small image is previewed unscaled.
        assertEquals(40, preview(chat).getWidth());
        click(chat.attachmentBar, "Kaldır");
        assertNull(chat.pendingUri);
        assertEquals(View.GONE, chat.attachmentBar.getVisibility());
    }

    @Test
    public void sendNeedsAFirmUploadsAndKeepsTheDocumentOnFailure() throws Exception {
        ChatView chat = loginDemo();
        Uri uri = image("fatura.png", 30, 10);
        chat.setAttachment(uri);
        // The failed send must leave the document attached, so that the user can tap send again
        // once the connection is back.
        HttpClient.baseUrl = "http://127.0.0.1:1";
        send(chat);
        settle(chat);
        HttpClient.baseUrl = "http://127.0.0.1:" + server.port();
        assertEquals(uri, chat.pendingUri);
        assertTrue(chat.statusText.getText().toString().startsWith("Belge korundu."));

        send(chat);
        settle(chat);
        assertTrue(server.log.contains("POST /api/chat/documents -> 200"));
        // The server's review names the file, its type, the pixel size (30×10) and the selected
        // firm. A successful send clears the attachment and hides the bar.
        String review = find(chat.messageList, "“fatura.png” belgesini inceledim (image/png").getText().toString();
        assertTrue(review, review.contains("30×10 piksel bir görsel. Anadolu Gıda"));
        assertNull(chat.pendingUri);
        assertEquals(View.GONE, chat.attachmentBar.getVisibility());

        // With no firms, there is no firm to send the document for, so sending is refused before
        // any upload.
        ChatView.applyFirms(chat, new ArrayList<>());
        chat.setAttachment(uri);
        send(chat);
        assertEquals("Önce dosyanın bağlı olduğu firmayı seçin.", notice());
    }

    @Test
    public void cameraMakesThePhotoFileAndAttachesTheTakenPhoto() throws Exception {
        ChatView chat = loginDemo();
        chooser(chat, 2);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1103, camera.requestCode);
        // The camera intent carries its output URI in the "output" extra. The photo file must
        // already exist before the camera returns.
        Uri output = camera.intent.getParcelableExtra("output");
        assertTrue(output.toString().startsWith("content://tr.com.murosoft.sohbet.fileprovider/"));
        File photo = new File(activity.getCacheDir(), "camera/" + output.getLastPathSegment());
        assertTrue(photo.exists());
        // The camera returns no data. The chat attaches the output URI that it created itself.
        result(1103, Activity.RESULT_OK, null);
        settle(chat);
        assertEquals(output, chat.pendingUri);
        assertNotNull(find(chat.attachmentBar, photo.getName()));
    }

    @Test
    public void scannerFailsWithoutPlayServicesAndScansWithThem() throws Exception {
        ChatView chat = loginDemo();
        // Memory is set high enough here, so that only the missing services package makes the
        // scanner fail.
        memory(1800L << 20);
        chooser(chat, 0);
        assertEquals("Belge tarayıcı açılamadı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertNull(chat.pendingUri);

        playServices(233900000);
        ShadowToast.reset();
        chooser(chat, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The scanner starts through an intent sender with code 1102, not a plain activity. Its
        // result is read without `settle`, so `pendingUri` is set on the main thread right away.
        assertEquals(1102, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Uri uri = image("tarama.png", 10, 10);
        result(1102, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(uri, chat.pendingUri);
        assertTrue(chat.statusText.getText().toString().startsWith("Tarama hazır."));
    }

    @Test
    public void cancellingTheChooserAttachesNothing() throws Exception {
        ChatView chat = loginDemo();
        click(chat, "＋");
        dialog().cancel();
        idle();
        assertNull(chat.pendingUri);
        assertEquals(View.GONE, chat.attachmentBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void previewIsScaledToAtMost900Pixels() throws Exception {
        // 2000×1000 is expected as 500×250, a quarter per side; a half (1000) would still be over
        // 900. 450×900 stays at 900, so the limit includes 900 itself.
        ChatView chat = loginDemo();
        chat.setAttachment(image("buyuk.png", 2000, 1000));
        settle(chat);
        assertEquals(500, preview(chat).getWidth());
        assertEquals(250, preview(chat).getHeight());
        chat.setAttachment(image("sinir.png", 450, 900));
        settle(chat);
        assertEquals(900, preview(chat).getHeight());
    }

    @Test
    public void latePreviewOfAClearedOrReplacedAttachmentIsDropped() throws Exception {
        ChatView chat = loginDemo();
        // Three attachments are set before any preview loads. Only the last ImageView may get a
        // bitmap, and the late results for the removed and the replaced attachments must be
        // dropped.
        chat.setAttachment(image("a.png", 10, 10));
        ImageView cleared = (ImageView) chat.attachmentBar.getChildAt(0);
        click(chat.attachmentBar, "Kaldır");
        chat.setAttachment(image("b.png", 10, 10));
        ImageView replaced = (ImageView) chat.attachmentBar.getChildAt(0);
        chat.setAttachment(image("c.png", 10, 10));
        settle(chat);
        assertNull(cleared.getDrawable());
        assertNull(replaced.getDrawable());
        assertNotNull(preview(chat));
    }

    @Test
    public void failedDocumentUploadSaysWhetherItReachedTheServer() throws Exception {
        ChatView chat = loginDemo();
        Uri uri = Uri.parse("content://belge/d.png");
        // The one-element flag chooses the outcome. With false, the document stays attached and
        // the status suggests sending again; with true, the attachment is cleared and the status
        // says the review did not finish.
        new ResultTask(chat, new boolean[] {false}, uri, "Connection refused").run();
        assertEquals(uri, chat.pendingUri);
        assertEquals("Belge korundu. Bağlantı gelince Gönder düğmesine yeniden dokunabilirsiniz.", chat.statusText.getText().toString());
        chat.pendingUri = null;
        new ResultTask(chat, new boolean[] {true}, uri, "Belge incelenemedi.").run();
        assertNull(chat.pendingUri);
        assertEquals("Belge yüklendi ancak inceleme tamamlanamadı.", chat.statusText.getText().toString());
    }

    @Test
    public void scannerNeedsMemoryAndANewEnoughPlayServices() throws Exception {
        ChatView chat = loginDemo();
        // The version passes but 1700 MiB does not, so this checks the memory limit on its own.
        playServices(240000000);
        memory(1700L << 20);
        chooser(chat, 0);
        assertEquals("Belge tarayıcı açılamadı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // 233899999 is one below the version that works in the other scanner test, so this checks
        // the version limit on its own. A toast count of 2 shows that the second attempt also
        // failed with a toast.
        playServices(233899999);
        memory(1800L << 20);
        chooser(chat, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
