/*
 * Runs one of several unrelated jobs chosen by the type code fixed at construction, with target,
 * first and second holding the objects that job casts them to. Branches 0, 1, 5, 6 and the default
 * do work that can block or fail: decoding an attachment preview, running a network call, loading
 * emoji metadata, scheduling a transport event, or handling an intent. They pass results on
 * through runOnUi, callbacks or a releaser. Branches 2, 3 and 4 mainly update views directly. If
 * type does not match the stored objects, run ends in a ClassCastException.
 */
package app.chat;

import H0.DefaultEmojiCompatConfig;
import H0.MetadataRepoLoaderCallback;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import messaging.IntentHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import tasks.WakeLockReleaser;

public final class BackgroundTask implements Runnable
{
    /**
     * Meaning depends on type: a ChatView for 0, 1, 3 and 4, a TextView for 2, a loader for 5, a
     * scheduler for 6 and an IntentHandler for any other value.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    public final int type;
    /**
     * Only the scheduler constructor sets this; the four-argument constructor leaves it null, so a
     * type 6 task built that way fails with a NullPointerException at its first onError call.
     */
    public final A.NoOpCallback callback;

    /**
     * Builds the type 6 task, with the scheduler in target, the transport context in first and the
     * event in second.
     */
    public BackgroundTask(f0.DefaultScheduler scheduler, a0.TransportContext transportContext, A.NoOpCallback callback, a0.EventInternal event)
    {
        this.type = 6;
        this.target = scheduler;
        this.first = transportContext;
        this.second = event;
        this.callback = callback;
    }

    public BackgroundTask(Object target, Object first, Object second, int type)
    {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
        this.callback = null;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            {
                ChatView chat = (ChatView) target;
                Uri attachment = (Uri) first;
                // The lowercased display name picks the path: a .pdf suffix renders the first
                // page, and any other name is decoded as a bitmap image.
                String lower = chat.displayName(attachment).toLowerCase(Locale.ROOT);
                Bitmap preview = null;
                try
                {
                    if (lower.endsWith(".pdf"))
                    {
                        // openFileDescriptor may return null, and then no preview is made and
                        // nothing is posted.
                        ParcelFileDescriptor descriptor = chat.activity.getContentResolver()
                                .openFileDescriptor(attachment, "r");
                        if (descriptor != null)
                        {
                            // A PDF with no pages yields a null page, which try-with-resources
                            // allows and does not close, so no bitmap is created.
                            try (PdfRenderer renderer = new PdfRenderer(descriptor);
                                    PdfRenderer.Page page = renderer.getPageCount() > 0 ? renderer.openPage(0) : null)
                            {
                                if (page != null)
                                {
                                    int width = chat.dp(240);
                                    // Width is fixed at dp(240) and height follows the page ratio,
                                    // never below dp(240); if dp(240) is 480, a 612x792 page gives
                                    // round(792/612*480) = 621, while a 792x612 page gives 371,
                                    // raised to 480.
                                    preview = Bitmap.createBitmap(width,
                                                    Math.max(chat.dp(240), Math.round(page.getHeight()
                                                            / (float) page.getWidth() * width)),
                                                    Bitmap.Config.ARGB_8888);
                                    // render draws onto the bitmap as it is, so the white fill
                                    // gives the page a background instead of transparent pixels.
                                    preview.eraseColor(0xffffffff);
                                    page.render(preview,
                                            null,
                                            null,
                                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                }
                            }
                            finally
                            {
                                descriptor.close();
                            }
                        }
                    }
                    else
                    {
                        // This first pass reads only the dimensions into bounds and decodes no
                        // pixels, so the stream is opened a second time for the real decode below.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        try (InputStream boundsStream = chat.activity.getContentResolver().openInputStream(attachment))
                        {
                            BitmapFactory.decodeStream(boundsStream,
                                    null,
                                    bounds);
                        }
                        // Halve the sample size until the longer side fits 900 px.
                        int sample = 1;
                        // Example: a 4000x3000 image tries 4000, 2000 and 1000, stops at sample 8
                        // and decodes to about 500x375. If bounds could not be read, outWidth and
                        // outHeight are -1, the loop never runs and sample stays 1.
                        while (Math.max(bounds.outWidth,
                                bounds.outHeight) / sample > 900)
                        {
                            sample *= 2;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = Math.max(1, sample);
                        try (InputStream imageStream = chat.activity.getContentResolver().openInputStream(attachment))
                        {
                            preview = BitmapFactory.decodeStream(imageStream,
                                    null,
                                    options);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception in either path drops the preview without notice; an
                    // OutOfMemoryError is not an Exception and is not caught here.
                    preview = null;
                }
                if (preview != null)
                {
                    // ResultTask kind 0 applies the bitmap through runOnUi and ignores it if the
                    // attachment was changed or cleared in the meantime.
                    chat.runOnUi(new ResultTask(chat, attachment, (ImageView) second, preview, 0));
                }
                break;
            }
            case 1:
            {
                ChatView chat = (ChatView) target;
                ThrowingRunnable task = (ThrowingRunnable) first;
                StringCallback callback = (StringCallback) second;
                try
                {
                    try
                    {
                        // A successful run calls nothing on callback here; only failures reach it,
                        // and they reach it on the thread running this task, not through runOnUi.
                        task.run();
                    }
                    catch (UnauthorizedException e)
                    {
                        // UnauthorizedException is caught before the general case, so its message
                        // reaches the callback with the UNAUTHORIZED: prefix, set apart from other
                        // failures.
                        callback.onError("UNAUTHORIZED:" + e.getMessage());
                    }
                    catch (Exception e)
                    {
                        // A null message falls back to a fixed text, so onError never receives
                        // null from this branch.
                        callback.onError(e.getMessage() == null ? "Ba\u011flant\u0131 kurulamad\u0131."
                                : e.getMessage());
                    }
                }
                finally
                {
                    // Placed in finally, so the progress bar is hidden (ViewUpdateTask kind 2)
                    // whether the task succeeded, failed or onError itself threw.
                    chat.runOnUi(new ViewUpdateTask(chat, 2));
                }
                break;
            }
            // Sets target's text to first, then runs the RefreshTask in second, which starts a new
            // captcha load through runAsync.
            case 2:
                ((TextView) target).setText((String) first);
                ((RefreshTask) second).run();
                break;
            case 3:
            {
                ChatView chat = (ChatView) target;
                // The raw error is passed through friendlyError once, and the result is used in
                // both the chat bubble and the dialog message.
                String message = ChatView.friendlyError((String) first);
                chat.statusText.setText("Ses kayd\u0131 korundu. Yeniden g\u00f6nderebilirsiniz.");
                chat.addBubble("Ses mesaj\u0131 i\u015flenemedi: " + message + " Kay\u0131t silinmedi.",
                        false,
                        null);
                File voiceFile = (File) second;
                // Both dialog buttons get listeners bound to the same voiceFile:
                // DialogClickListener kind 0 on the positive button and kind 1 on the negative
                // one.
                new AlertDialog.Builder(chat.activity).setTitle("Ses kayd\u0131 g\u00f6nderilemedi")
                        .setMessage(message)
                        .setPositiveButton("Yeniden g\u00f6nder", new DialogClickListener(chat, voiceFile, 0))
                        .setNegativeButton("Kayd\u0131 sil", new DialogClickListener(chat, voiceFile, 1)).show();
                break;
            }
            case 4:
            {
                ChatView chat = (ChatView) target;
                Button button = (Button) first;
                // Re-enables the confirm button and restores its label, then posts
                // UploadStatusTask kind 2 with the message held in second.
                button.setEnabled(true);
                button.setText("Onayla ve kaydet");
                chat.runOnUi(new UploadStatusTask(chat, (String) second, 2));
                break;
            }
            case 5:
            {
                A0.BackgroundDefaultLoader loader = (A0.BackgroundDefaultLoader) target;
                MetadataRepoLoaderCallback loaderCallback = (MetadataRepoLoaderCallback) first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) second;
                try
                {
                    // create returns null when no font provider is available; that case is turned
                    // into an exception so the catch below reports it like any other failure.
                    androidx.emoji2.text.FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(loader.context);
                    if (config == null)
                    {
                        throw new RuntimeException(
                                "EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.FontRequestMetadataLoader metadataLoader = (androidx.emoji2.text.FontRequestMetadataLoader) config.metadataLoader;
                    // The executor is assigned under the loader's own lock before load is called,
                    // so the load is set up with the executor this task received.
                    synchronized (metadataLoader.lock)
                    {
                        metadataLoader.executor = executor;
                    }
                    // The caller's callback and the executor are wrapped together in
                    // LoaderShutdownCallback, which is what load receives.
                    config.metadataLoader.load(new androidx.emoji2.text.LoaderShutdownCallback(loaderCallback, executor));
                }
                catch (Throwable t)
                {
                    // Throwable is caught, not just Exception, so even Errors reach onFailed and
                    // the executor is shut down.
                    loaderCallback.onFailed(t);
                    executor.shutdown();
                }
                break;
            }
            case 6:
            {
                a0.TransportContext transportContext = (a0.TransportContext) first;
                String transportName = transportContext.backendName;
                a0.EventInternal event = (a0.EventInternal) second;
                f0.DefaultScheduler scheduler = (f0.DefaultScheduler) target;
                Logger logger = f0.DefaultScheduler.LOGGER;
                try
                {
                    b0.TransportBackend backend = scheduler.backendRegistry.get(transportName);
                    // With no backend registered for the name, a warning is logged, the callback
                    // gets the same message and the event is not scheduled.
                    if (backend == null)
                    {
                        String message = "Transport backend '" +
                                transportName +
                                "' is not registered";
                        logger.warning(message);
                        callback.onError(message);
                    }
                    else
                    {
                        // The backend is cast to Y.CctBackend; any other backend type throws a
                        // ClassCastException, which the catch below logs and reports like other
                        // scheduling errors.
                        a0.EventInternal decoratedEvent = ((Y.CctBackend) backend).decorate(event);
                        // The decorated event, not the original, goes to SqliteEventTask kind 4,
                        // which runs inside runCriticalSection of the scheduler's guard.
                        scheduler.guard.runCriticalSection(new SqliteEventTask(scheduler, transportContext, decoratedEvent, 4));
                        // A null message tells the callback that the event is scheduled.
                        callback.onError(null);
                    }
                }
                catch (Exception e)
                {
                    // Scheduling errors are logged and handed to the callback; run does not throw
                    // from this branch.
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.onError(e.getMessage());
                }
                break;
            }
            default:
            {
                Intent intent = (Intent) first;
                WakeLockReleaser releaser = (WakeLockReleaser) second;
                IntentHandler receiver = (IntentHandler) target;
                try
                {
                    // setResult(null) in finally signals the releaser even when handleIntent
                    // throws, and that exception still propagates out of run.
                    receiver.handleIntent(intent);
                }
                finally
                {
                    releaser.setResult(null);
                }
                break;
            }
        }
    }
}
