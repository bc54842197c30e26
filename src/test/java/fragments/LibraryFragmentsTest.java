/*
 * Runs library code paths through the app's dispatchers, SwitchTask and BackgroundTask. Each is
 * built with a target, a path number and an argument, and each test pairs a target type with its
 * own number. The checks look at what each path leaves behind: a log line, database rows, a
 * callback, a future's value or a service's job state.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import R.SwitchTask;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import app.chat.BackgroundTask;
import app.chat.SqliteEventTask;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;
import components.LazySet;
import components.OptionalProvider;
import concurrent.BaseFuture;
import executors.PriorityExecutor;
import executors.ResultFuture;
import futures.FutureCompleter;
import inject.ValueProvider;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.LogRecord;
import messaging.IntentHandler;
import messaging.ResultSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import tasks.WakeLockReleaser;
import widget.TypefaceTarget;

/** Drives each library fragment once, as its own library would, through the stand-ins in stubs/java. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void profileInstallReportsThatApi35HasNoKey() throws Exception {
        // The main looper is advanced six seconds. The log is then polled for up to five seconds
        // (500 × 10 ms), since the result may arrive from another thread.
        new SwitchTask(new androidx.profileinstaller.ProfileInstallerInitializer(), 0, app).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ProfileInstaller").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // No profile key covers API level 35, so the result is the unsupported code with the level
        // as its payload.
        assertEquals("RESULT_UNSUPPORTED_ART_VERSION 35", ShadowLog.getLogsForTag("ProfileInstaller").get(0).msg);
    }

    @Test
    public void transportStoresEventInChunksReadsItBackAndCountsDrops() {
        // A fixed clock of 1000 and package "pkg". The scheduler's upload hook only records each
        // context it is handed.
        h0.SQLiteEventStore store = new h0.SQLiteEventStore(app, new h0.EventStoreConfig(10_000_000L, 4), () -> 1000L, () -> "pkg");
        b0.BackendRegistry backends = new b0.BackendRegistry();
        List<a0.TransportContext> uploads = new ArrayList<>();
        f0.DefaultScheduler scheduler = new f0.DefaultScheduler(backends, (context, attempt, force) -> uploads.add(context), store);
        byte[] bytes = "0123456789".getBytes();
        a0.EventInternal event = new a0.EventInternal("log", 7, new a0.EncodedPayload(new X.Encoding("proto"), bytes), 1L, 2L, new HashMap<>());
        a0.TransportContext context = new a0.TransportContext("cct", null, X.Priority.DEFAULT);
        List<LogRecord> warnings = new ArrayList<>();
        // Lets the missing-backend warning be read back from the scheduler's static logger.
        f0.DefaultScheduler.LOGGER.addHandler(new java.util.logging.Handler() {
            public void publish(LogRecord r) { warnings.add(r); }
            public void flush() {}
            public void close() {}
        });
        SQLiteDatabase db = store.getDb();
        List<String> scheduled = new ArrayList<>();
        // String.valueOf makes a null message visible as "null".
        A.NoOpCallback callback = new A.NoOpCallback(0) {
            public void onError(String message) { scheduled.add(String.valueOf(message)); }
        };

        // With no "cct" backend, the warning is logged, the same text reaches the callback, and
        // nothing is stored.
        new BackgroundTask(scheduler, context, callback, event).run();
        assertEquals("Transport backend 'cct' is not registered", warnings.get(0).getMessage());
        assertEquals(List.of("Transport backend 'cct' is not registered"), scheduled);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "events"));

        backends.backends.put("cct", new Y.CctBackend());
        new BackgroundTask(scheduler, context, callback, event).run();
        // Once "cct" is registered, the callback gets null and the context is handed to the upload
        // hook exactly once.
        assertEquals("null", scheduled.get(1));
        assertEquals(List.of(context), uploads);
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "event_payloads"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "event_metadata"));
        ArrayList<Object> read = new ArrayList<>();
        // Path 6 reads the event back; its payload must equal the original ten bytes, though
        // storage split them over three rows.
        new SqliteEventTask(store, read, context, 6).apply(db.query("events", new String[] {"_id", "transport_name",
                "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, null, null, null, null, null));
        assertArrayEquals(bytes, ((h0.PersistedEvent) read.get(0)).event.payload.bytes);

        // Three CACHE_FULL drops for "log" are recorded. Path 7 then builds client metrics whose
        // namespace is the store's package name.
        store.recordLogEventDropped(3, d0.DropReason.CACHE_FULL, "log");
        d0.ClientMetrics metrics = (d0.ClientMetrics) new SqliteEventTask(store, new HashMap<>(), new j1.ClientMetricsBuilder(), 7)
                .apply(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", null));
        d0.LogSourceMetrics source = (d0.LogSourceMetrics) metrics.logSourceMetrics.get(0);
        d0.LogEventDropped dropped = (d0.LogEventDropped) source.drops.get(0);
        assertEquals("log 3 CACHE_FULL pkg", source.logSource + " " + dropped.count + " " + dropped.reason + " " + metrics.appNamespace);
    }

    @Test
    public void emojiLoaderWithoutFontConfigReportsErrorAndShutsDown() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        Throwable[] error = new Throwable[1];
        H0.MetadataRepoLoaderCallback callback = new H0.MetadataRepoLoaderCallback() {
            public void onFailed(Throwable t) { error[0] = t; }
            public void onLoaded(Typeface font) {}
        };
        // Path 5 runs the loader. Robolectric offers no emoji font provider, so the callback fails
        // and the executor is shut down afterwards.
        new BackgroundTask(new A0.BackgroundDefaultLoader(app), callback, executor, 5).run();
        assertEquals("EmojiCompat font provider not available on this device.", error[0].getMessage());
        assertTrue(executor.isShutdown());
    }

    @Test
    public void smallLibraryBranches() {
        ValueProvider provider = () -> "v";
        OptionalProvider optional = new OptionalProvider();
        // Path 1 sets the delegate once; a second set throws.
        new SwitchTask(optional, 1, provider).run();
        assertSame(provider, optional.delegate);
        assertThrows(IllegalStateException.class, () -> new SwitchTask(optional, 1, provider).run());

        LazySet set = new LazySet();
        // Path 2 queues the provider while values is null. Once values exists, the provider's
        // value "v" is added instead.
        new SwitchTask(set, 2, provider).run();
        assertEquals(Set.of(provider), set.pending);
        set.values = new HashSet<>();
        new SwitchTask(set, 2, provider).run();
        assertEquals(Set.of("v"), set.values);

        int[] priority = {0};
        // Path 3 runs the task at the executor's priority, 10, read from inside the task.
        new SwitchTask(new PriorityExecutor(10, null), 3, (Runnable) () -> priority[0] = Process.getThreadPriority(Process.myTid())).run();
        assertEquals(10, priority[0]);

        FutureCompleter nothing = new FutureCompleter(new ResultFuture());
        // Path 4 completes the future. A null result becomes the NULL_VALUE sentinel, and a thrown
        // exception is kept as a Failure with that cause.
        new SwitchTask((Callable<Object>) () -> null, 4, nothing).run();
        assertSame(BaseFuture.NULL_VALUE, nothing.result.value);
        FutureCompleter failing = new FutureCompleter(new ResultFuture());
        new SwitchTask((Callable<Object>) () -> { throw new IOException("x"); }, 4, failing).run();
        assertEquals("x", ((BaseFuture.Failure) failing.result.value).cause.getMessage());

        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Path 11 finishes the job without a reschedule.
        new SwitchTask(service, 11, null).run();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());

        Intent intent = new Intent("go");
        Intent[] got = new Intent[1];
        new SwitchTask((IntentHandler) i -> got[0] = i, 12, intent).run();
        assertSame(intent, got[0]);

        WakeLockReleaser token = new WakeLockReleaser();
        // Path 13 fails the token with SERVICE_NOT_AVAILABLE; path 14 stores the supplier's
        // result.
        new SwitchTask(new FirebaseMessaging(), 13, token).run();
        assertEquals("SERVICE_NOT_AVAILABLE", token.exception.getMessage());
        WakeLockReleaser computed = new WakeLockReleaser();
        new SwitchTask((ResultSupplier) () -> "r", 14, computed).run();
        assertEquals("r", computed.result);

        Typeface[] applied = new Typeface[1];
        new SwitchTask((TypefaceTarget) t -> applied[0] = t, 15, Typeface.DEFAULT).run();
        assertSame(Typeface.DEFAULT, applied[0]);

        WakeLockReleaser releaser = new WakeLockReleaser();
        Intent other = new Intent("other");
        IntentHandler receiver = i -> { got[0] = i; throw new IllegalStateException(); };
        // Path 7 lets the handler's exception propagate, yet the handler got the intent and the
        // releaser is still marked done.
        assertThrows(IllegalStateException.class, () -> new BackgroundTask(receiver, other, releaser, 7).run());
        assertSame(other, got[0]);
        assertTrue(releaser.done);
    }
}
