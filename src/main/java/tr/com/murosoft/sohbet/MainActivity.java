/*
 * The single activity switches its content between the product menu, the native chat and a WebView
 * for the other products. Cards call open(index), and back calls populate and restores the menu.
 * Results from the file picker (1101), scanner (1102) and camera (1103) arrive in onActivityResult
 * and reach the open chat as an attachment or through SwitchTask case 6. A page's microphone
 * request is kept in pendingPermission until the 1105 permission result grants or denies it.
 */
package tr.com.murosoft.sohbet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.chat.ChatHost;
import app.chat.ChatView;
import app.chat.DialogCancelListener;
import app.chat.DocumentScanClickListener;
import app.chat.MenuScrollView;
import bridge.ActivityRef;
import chat.ChatChromeClient;

import java.io.File;
import java.io.IOException;

import R.SwitchTask;

/**
 * The start: shows the product menu. MMP opens the native chat, the other cards open their
 * product's page; back returns to the menu.
 */
public final class MainActivity extends Activity implements ActivityRef, ChatHost {
    /** The product pages by card index; index 2, MMP, is the native chat. */
    public static final String[] PAGES = {"https://efatura.norvel.example/", "https://omp.norvel.example/", null, "https://site.norvel.example/"};

    /**
     * Created once in onCreate and reused after every return from a product.
     */
    public MenuScrollView menu;
    /**
     * Null while the menu or a product page is showing, so file results are dropped then.
     */
    public ChatView chat;
    /**
     * Answered and cleared in onRequestPermissionsResult.
     */
    public PermissionRequest pendingPermission;
    /**
     * Read and cleared when the camera result (1103) arrives.
     */
    public Uri cameraImageUri;
    public boolean enhancing;
    public boolean awaitingScan;

    /**
     * Accepts the domain itself or any subdomain. "a.norvel.example" passes, and "xnorvel.example"
     * fails because the dot is required.
     */
    public static boolean isAllowedHost(String host) {
        return host != null && (host.equals("norvel.example") || host.endsWith(".norvel.example"));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        menu = new MenuScrollView(this, this);
        setContentView(menu);
    }

    @Override
    public void open(int index) {
        // Each opening builds a new ChatView, so no chat state survives a trip back to the menu.
        if (index == 2) {
            chat = new ChatView(this, this, this);
            setContentView(chat);
            return;
        }
        WebView page = new WebView(this);
        page.getSettings().setJavaScriptEnabled(true);
        page.getSettings().setDomStorageEnabled(true);
        page.setWebViewClient(new WebViewClient());
        page.setWebChromeClient(new ChatChromeClient(this));
        // index must be 0, 1 or 3, because index 2 returned above and PAGES has four entries.
        page.loadUrl(PAGES[index]);
        setContentView(page);
    }

    /** The chat's "+": scan, pick a file or take a photo. */
    @Override
    public void run() {
        // DocumentScanClickListener receives the tapped item's index in this order.
        new AlertDialog.Builder(this).setTitle("Belge ekle")
                .setItems(new String[] {"Belge tara", "Dosya seç", "Fotoğraf çek"}, new DocumentScanClickListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .show();
    }

    @Override
    public void onBackPressed() {
        // The menu has a parent only while it is the content, and then back leaves the activity.
        if (menu.getParent() != null) {
            super.onBackPressed();
            return;
        }
        chat = null;
        // populate is needed because MenuClickListener left loading set when this product opened.
        menu.populate();
        setContentView(menu);
    }

    public void deliverFileResult(Uri uri) {
        if (uri != null && chat != null) chat.setAttachment(uri);
    }

    public File createImageFile() throws IOException {
        File folder = new File(getCacheDir(), "camera");
        // The folder is created only if it does not exist yet, and a failed mkdirs is reported as
        // an IOException.
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("Kamera klasörü hazırlanamadı.");
        // Each photo gets a unique name such as MURO_FOTO_123.jpg in the cache folder.
        return File.createTempFile("MURO_FOTO_", ".jpg", folder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok = resultCode == RESULT_OK;
        if (requestCode == 1101) {
            // A cancelled pick or an empty result passes null, which deliverFileResult ignores.
            deliverFileResult(ok && data != null ? data.getData() : null);
        } else if (requestCode == 1103) {
            deliverFileResult(ok ? cameraImageUri : null);
            // Clearing the uri means a later camera result cannot reuse an old photo.
            cameraImageUri = null;
        } else if (requestCode == 1102 && ok && data != null && chat != null) {
            Uri uri = data.getData();
            // Some scanners return only clip data, so its first item is used.
            if (uri == null && data.getClipData() != null) uri = data.getClipData().getItemAt(0).getUri();
            if (uri != null) runOnUiThread(new SwitchTask(chat, 6, uri));
        }
    }

    /** Request 1105 answers a page's microphone request; 2201 needs nothing: the mic is tapped again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Results for other codes, or with no request waiting, are ignored.
        if (requestCode != 1105 || pendingPermission == null) return;
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            pendingPermission.grant(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        } else {
            pendingPermission.deny();
        }
        // Cleared so the same page request cannot be answered twice.
        pendingPermission = null;
    }
}
