/*
 * Robolectric tests of MainActivity, built by the base class as activity. They cover the menu
 * screen, the link rows that start VIEW intents, and the cards that swap the content view between
 * menu, chat and WebView pages, with back returning to the menu. They also check that a saved
 * token skips the login form, that page microphone requests go through ChatChromeClient and the
 * activity's permission result, and that the host check works.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import chat.ChatChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tr.com.murosoft.sohbet.MainActivity;

public class MainActivityTest extends ChatTestBase {
    /**
     * The view last set as content is the content frame's first child, so comparing it tells which
     * screen is showing.
     */
    private View screen() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTheMenu() {
        assertSame(activity.menu, screen());
        for (String text : new String[] {"Tüm mali süreçleriniz tek uygulamada", "eFATURA", "ÖMP", "MMP", "SİTE YÖNETİCİLİĞİ", "Gizlilik", "Hesap silme"}) {
            assertNotNull(text, find(activity.menu, text));
        }
        // The logo is the first child of the container's first child; a non-null drawable means
        // its image resolved.
        ImageView logo = (ImageView) ((ViewGroup) activity.menu.container.getChildAt(0)).getChildAt(0);
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void linksOpenTheirPages() {
        click(activity.menu, "Gizlilik");
        // Each click starts a VIEW intent; getNextStartedActivity returns them in launch order.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.norvel.example/gizlilik.html", privacy.getDataString());
        click(activity.menu, "Hesap silme");
        assertEquals("https://www.norvel.example/hesap-silme.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardsOpenChatAndPagesAndBackReturns() throws Exception {
        click(activity.menu, "MMP");
        assertSame(activity.chat, screen());
        assertNotNull(find(activity.chat, "Sohbete gir"));
        activity.onBackPressed();
        assertSame(activity.menu, screen());

        String[] cards = {"eFATURA", "ÖMP", "SİTE YÖNETİCİLİĞİ"};
        for (int i = 0; i < cards.length; i++) {
            click(activity.menu, cards[i]);
            WebView page = (WebView) screen();
            // The third card loads PAGES[3], so none of these cards opens PAGES[2].
            assertEquals(MainActivity.PAGES[i == 2 ? 3 : i], shadowOf(page).getLastLoadedUrl());
            // Each page's microphone requests go to this client; see pageMicrophoneRequests.
            assertTrue(shadowOf(page).getWebChromeClient() instanceof ChatChromeClient);
            click(activity.menu, "MMP");
            assertSame("a second tap while opening does nothing", page, screen());
            activity.onBackPressed();
            assertSame(activity.menu, screen());
        }
    }

    @Test
    public void savedTokenOpensTheChat() throws Exception {
        ChatView chat = loginDemo();
        assertNotNull(chat.statusText);
        // A second activity reads the token loginDemo saved. So the chat card opens straight into
        // the chat screen, with its firm spinner and no login form.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(again.menu, "MMP");
        assertNotNull(again.chat.firmSpinner);
        assertNull(find(again.chat, "Sohbete gir"));
    }

    /**
     * A PermissionRequest that records what the client grants or denies.
     */
    private static final class Request extends PermissionRequest {
        final String origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        Request(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse(origin); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    private Request ask(String origin, String... resources) {
        Request request = new Request(origin, resources);
        new ChatChromeClient(activity).onPermissionRequest(request);
        // Runs anything the client or activity posted to the main thread before the test reads the
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void pageMicrophoneRequests() {
        Request asked = ask("https://efatura.norvel.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // Without RECORD_AUDIO, the client asks the activity for it under code 1105. It parks the
        // request in pendingPermission until the result arrives.
        assertEquals(1105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertSame(asked, activity.pendingPermission);
        activity.onRequestPermissionsResult(1105, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(asked.denied);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        asked = ask("https://omp.norvel.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        activity.onRequestPermissionsResult(1105, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, asked.granted[0]);

        // With the permission already held, the request is answered at once. Of video plus audio,
        // only audio is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Request granted = ask("https://site.norvel.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        assertEquals(1, granted.granted.length);
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, granted.granted[0]);

        // These are denied: an outside host, plain http, and a request for video alone.
        assertTrue(ask("https://other.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE).denied);
        assertTrue(ask("http://efatura.norvel.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE).denied);
        assertTrue(ask("https://efatura.norvel.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE).denied);
    }

    @Test
    public void allowedHosts() {
        assertTrue(MainActivity.isAllowedHost("norvel.example"));
        // A host must equal the domain or end with a dot plus the domain. A name merely ending in
        // or starting with it is refused, as is null.
        assertTrue(MainActivity.isAllowedHost("efatura.norvel.example"));
        assertFalse(MainActivity.isAllowedHost("norvel.example.other.com"));
        assertFalse(MainActivity.isAllowedHost("evilnorvel.example"));
        assertFalse(MainActivity.isAllowedHost(null));
    }
}
