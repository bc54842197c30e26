/*
 * Packs many small deferred jobs into one Runnable. The constructor stores a kind, a target and an
 * argument, and run casts the target and argument to the types that kind expects and then does
 * that job. Each kind must therefore be paired with objects of the matching types, or run fails
 * with a ClassCastException. The jobs include posting a delayed ContextTask, filling lazy holders
 * and futures, running a Runnable under a thread priority, answering WebView audio permission
 * requests, updating chat views and dialogs, finishing a scheduler job, and handing results to a
 * WakeLockReleaser. Any kind outside 0 to 14 applies a Typeface.
 */
package R;

import components.LazySet;
import components.OptionalProvider;

import app.chat.ChallengeSubmitListener;
import chat.ChatChromeClient;
import app.chat.ChatView;

import concurrent.BaseFuture;

import deferred.DeferredHandler;

import executors.PriorityExecutor;
import executors.ResultFuture;

import futures.FutureCompleter;

import inject.ValueProvider;

import messaging.IntentHandler;
import messaging.ResultSupplier;

import tasks.WakeLockReleaser;

import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.InputType;
import android.webkit.PermissionRequest;
import android.widget.EditText;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.murosoft.sohbet.MainActivity;

import widget.TypefaceTarget;

/** Runs one of several small tasks, selected by kind, on a target and an argument. */
public final class SwitchTask implements Runnable {
    /**
     * Kinds 0 to 14 each have their own case in run; every other value falls to the default
     * Typeface case.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public SwitchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * If holder.values is still null, the provider is queued in pending and not evaluated.
     * Otherwise its value is fetched at once and added. Both steps run under the holder's lock, so
     * two calls of this method on the same holder cannot interleave.
     */
    private final void deliverResult() {
        LazySet holder = (LazySet)this.target;
        ValueProvider result = (ValueProvider) this.argument;
        synchronized (holder) {
            if (holder.values == null) {
                holder.pending.add(result);
            } else {
                holder.values.add(result.get());
            }
        }
    }

    public final void run() {
        switch (this.kind) {
            case 0: {
                ProfileInstallerInitializer target = (ProfileInstallerInitializer)this.target;
                // getClass here only makes a null target fail with a NullPointerException.
                target.getClass();
                Handler handler;
                // From API 28 the handler is asynchronous, so its messages are not held back by
                // synchronization barriers on the main looper.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerCompat.createAsync(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }

                Random random = new Random();
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999. A jitter of 250 posts the
                // task 5250 ms later, and the full range is 5000 to 5999 ms.
                int jitter = random.nextInt(Math.max(1000, 1));
                // Kind 0 keeps the main thread's share small, because that ContextTask only moves
                // the work onto a background executor.
                handler.postDelayed(new ContextTask((Context)this.argument, 0), 5000L + (long)jitter);
                return;
            }
            case 1: {
                OptionalProvider holder = (OptionalProvider)this.target;
                ValueProvider result = (ValueProvider) this.argument;
                // Any delegate other than EMPTY_PROVIDER means a value was already provided, so a
                // second call throws before changing anything.
                if (holder.delegate != OptionalProvider.EMPTY_PROVIDER) {
                    throw new IllegalStateException("provide() can be called only once.");
                }

                DeferredHandler callback;
                // The handler is read and cleared and the delegate set under one lock, so another
                // thread never sees the new delegate together with the old handler.
                synchronized(holder) {
                    callback = holder.handler;
                    holder.handler = null;
                    holder.delegate = result;
                }

                // A null handler throws a NullPointerException here, but only after the delegate
                // has been stored.
                callback.getClass();
                return;
            }
            case 2:
                this.deliverResult();
                return;
            case 3: {
                PriorityExecutor executor = (PriorityExecutor)this.target;
                // The priority and StrictMode policy apply to the thread running this task and
                // stay in force after the Runnable returns.
                android.os.Process.setThreadPriority(executor.priority);
                StrictMode.ThreadPolicy policy = executor.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }

                ((Runnable)this.argument).run();
                return;
            }
            case 4: {
                Callable callable = (Callable)this.target;
                FutureCompleter future = (FutureCompleter)this.argument;

                try {
                    // A null result is stored as BaseFuture.NULL_VALUE, because a null in the node
                    // means it holds no value yet.
                    Object value = callable.call();
                    ResultFuture node = (ResultFuture)future.result;
                    node.getClass();
                    if (value == null) {
                        value = BaseFuture.NULL_VALUE;
                    }

                    // Only the first value stored wins. If the node already holds one, this result
                    // is dropped and complete is not called.
                    if (BaseFuture.ATOMIC.compareAndSetValue(node, null, value)) {
                        BaseFuture.complete(node);
                    }
                    return;
                } catch (Exception ex) {
                    future.setException(ex);
                    return;
                }
            }
            case 5: {
                ChatChromeClient target = (ChatChromeClient)this.target;
                PermissionRequest request = (PermissionRequest)this.argument;
                Uri origin = request.getOrigin();
                boolean ok = false;
                MainActivity activity = null;
                // Only https origins whose host passes MainActivity.isAllowedHost go further;
                // every other request is denied.
                if ("https".equalsIgnoreCase(origin.getScheme())) {
                    String host = origin.getHost();
                    activity = target.activity;
                    activity.getClass();
                    if (MainActivity.isAllowedHost(host)) {
                        ok = true;
                    }
                }

                if (!ok) {
                    request.deny();
                    return;
                }

                String[] resources = request.getResources();
                int count = resources.length;

                boolean wantsAudio = false;
                // The whole list is scanned, and the request goes forward only if audio capture
                // appears anywhere in it.
                for(int index = 0; index < count; ++index) {
                    String resource = resources[index];
                    if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource)) {
                        wantsAudio = true;
                    }
                }

                if (!wantsAudio) {
                    request.deny();
                    return;
                }

                // Without the permission the request is kept on the activity while
                // RECORD_AUDIO is requested with code 1105.
                if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    // Only audio capture is granted, even if other resources were requested with
                    // it.
                    request.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE"});
                    return;
                }

                activity.pendingPermission = request;
                activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1105);
                return;
            }
            case 6: {
                ChatView target = (ChatView)this.target;
                // The status line is updated only when a status view exists.
                target.setAttachment((Uri)this.argument);
                TextView status = target.statusText;
                if (status != null) {
                    status.setText("Tarama hazır. Göndermek için Gönder düğmesine dokunun.");
                }
                return;
            }
            case 7: {
                ChatView target = (ChatView)this.target;
                // Old bubbles and history are cleared first, so replaying a history does not
                // duplicate entries.
                target.messageList.removeAllViews();
                target.history.clear();
                JSONArray history = (JSONArray)this.argument;
                // A null or empty array shows one greeting bubble in place of a history.
                if (history != null && history.length() != 0) {
                    for(int i = 0; i < history.length(); ++i) {
                        JSONObject item = history.optJSONObject(i);
                        // Entries that are not objects, or whose text is blank after trimming, are
                        // skipped.
                        if (item != null) {
                            String text = item.optString("text").trim();
                            if (!text.isEmpty()) {
                                // Only the role "user" counts as the user; any other or missing
                                // role is shown as the other side. For example
                                // {"role":"user","text":" hi "} adds the bubble "hi" and the
                                // history line "Kullanıcı: hi".
                                boolean user = "user".equals(item.optString("role"));
                                target.addBubble(text, user, null);
                                StringBuilder line = new StringBuilder();
                                String prefix;
                                if (user) {
                                    prefix = "Kullanıcı: ";
                                } else {
                                    prefix = "Nova: ";
                                }

                                target.addHistory(line.append(prefix).append(text).toString());
                            }
                        }
                    }
                } else {
                    target.addBubble("Hazırım. Ne yapalım?", false, null);
                }

                // The status is set to ready on both paths, after the history or the greeting.
                target.statusText.setText("Hazır.");
                return;
            }
            case 8: {
                ChatView target = (ChatView)this.target;
                target.getClass();
                JSONObject challenge = (JSONObject)this.argument;
                // optString returns an empty string for a missing key, so a missing destination
                // leads to the generic wording below.
                String token = challenge.optString("challenge_token");
                String channel = challenge.optString("channel");
                String destination = challenge.optString("destination");
                EditText input = target.makeInput("6 haneli doğrulama kodu", false);
                // A numeric keypad for the code.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                String detail;
                // A "totp" channel points to the authenticator app. Other channels name the
                // destination when there is one, and otherwise use generic wording.
                if ("totp".equals(channel)) {
                    detail = "Authenticator uygulamanızdaki";
                } else if (destination.isEmpty()) {
                    detail = "size gönderilen";
                } else {
                    detail = destination + " adresine gönderilen";
                }

                (new AlertDialog.Builder(target.activity)).setTitle("İkinci doğrulama").setMessage(detail + " 6 haneli kodu girin.").setView(input).setNegativeButton("Vazgeç", (android.content.DialogInterface.OnClickListener)null).setPositiveButton("Doğrula", new ChallengeSubmitListener(target, token, input)).show();
                return;
            }
            case 9: {
                TextView target = (TextView)this.target;
                target.setText((String)this.argument);
                return;
            }
            case 10: {
                ChatView target = (ChatView)this.target;
                ArrayList firms = (ArrayList)this.argument;
                ChatView.applyFirms(target, firms);
                return;
            }
            case 11: {
                JobInfoSchedulerService target = (JobInfoSchedulerService)this.target;
                JobParameters params = (JobParameters)this.argument;
                // false tells the scheduler that the job does not need to be rescheduled.
                target.jobFinished(params, false);
                return;
            }
            case 12:
                ((IntentHandler)this.target).handleIntent((Intent)this.argument);
                return;
            case 13: {
                FirebaseMessaging messaging = (FirebaseMessaging)this.target;
                WakeLockReleaser releaser = (WakeLockReleaser)this.argument;

                try {
                    // blockingGetToken holds this thread until a token arrives or the call fails;
                    // either outcome goes to the releaser.
                    releaser.setResult(messaging.blockingGetToken());
                    return;
                } catch (Exception ex) {
                    releaser.setException(ex);
                }
                return;
            }
            case 14: {
                ResultSupplier task = (ResultSupplier)this.target;
                WakeLockReleaser releaser = (WakeLockReleaser)this.argument;

                try {
                    // Any exception from compute goes to the releaser in place of a result.
                    releaser.setResult(task.compute());
                } catch (Exception ex) {
                    releaser.setException(ex);
                }
                return;
            }
            default:
                // Every kind without its own case lands here, so the target must be a
                // TypefaceTarget and the argument a Typeface.
                TypefaceTarget target = (TypefaceTarget)this.target;
                Typeface font = (Typeface)this.argument;
                target.applyTypeface(font);
        }
    }
}
