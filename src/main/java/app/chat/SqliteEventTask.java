/*
 * Bundles unrelated callbacks into one object, where kind picks the behavior and decides how
 * target, first and second are cast. apply inserts one event with its chunked payload and metadata
 * (kind 5), rebuilds PersistedEvent objects from an events cursor (kind 6), or turns dropped-event
 * counts into a ClientMetrics report (other kinds). execute stores an event by passing a new kind
 * 5 task to inTransaction, then schedules work for its transport context. run posts a
 * voucher-draft approval (kind 1) or a portal captcha answer, and onError forwards a message to
 * the chat screen's UI thread.
 */
package app.chat;

import H0.Logging;

import network.HttpClient;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class SqliteEventTask implements StringCallback, ThrowingRunnable, i0.CriticalSection, h0.StoreFunction {
    public final int kind;
    /**
     * Cast per kind. Kind 5 uses the SQLiteEventStore, the EventInternal and the TransportContext.
     * Kind 6 uses the store, an ArrayList to fill and the TransportContext. Other apply kinds use
     * the store, a HashMap of lists and a ClientMetricsBuilder. execute uses a DefaultScheduler, a
     * TransportContext and an EventInternal. run and onError take a ChatView with strings, views,
     * an array or a Uri.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    public SqliteEventTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * The return value depends on kind: the new event row id (or -1 when storage is full) for kind
     * 5, null for kind 6, and a ClientMetrics for any other kind.
     */
    @Override
    public Object apply(Object arg) {
        switch (this.kind) {
            case 5: {
                SQLiteDatabase db = (SQLiteDatabase) arg;
                h0.SQLiteEventStore store = (h0.SQLiteEventStore) target;
                // Database size in bytes is page_count times page_size; for example, 1000 pages of
                // 4096 bytes give 4,096,000.
                long usedBytes = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long maxBytes = store.config.maxStorageBytes;
                a0.EventInternal event = (a0.EventInternal) first;
                String transportName = event.transportName;
                // The check uses >=, so a database exactly at maxStorageBytes already rejects the
                // event. The event is counted once as dropped with CACHE_FULL under its transport
                // name, and nothing is inserted.
                if (usedBytes >= maxBytes) {
                    store.recordLogEventDropped(1L, d0.DropReason.CACHE_FULL, transportName);
                    return -1L;
                }
                a0.TransportContext transportContext = (a0.TransportContext) second;
                // An existing transport_contexts row is reused. Otherwise a new row is inserted
                // with its priority mapped to an int and next_request_ms set to 0, and the
                // insert's row id becomes the context id.
                Long existingContextId = h0.SQLiteEventStore.getTransportContextId(db, transportContext);
                long contextId;
                if (existingContextId != null) {
                    contextId = existingContextId.longValue();
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", transportContext.backendName);
                    contentValues.put("priority", Integer.valueOf(k0.PriorityMapping.toInt(transportContext.priority)));
                    contentValues.put("next_request_ms", 0);
                    byte[] extras = transportContext.extras;
                    if (extras != null) {
                        // Extras are stored as Base64 text. The column is left unset when extras is
                        // null.
                        contentValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }
                    contextId = db.insert("transport_contexts", null, contentValues);
                }
                a0.EncodedPayload payload = event.payload;
                byte[] payloadBytes = payload.bytes;
                h0.EventStoreConfig config = store.config;
                // A payload whose length equals maxInlineBytes still counts as inline and goes
                // into the events row itself.
                boolean inline = payloadBytes.length <= config.maxInlineBytes;
                ContentValues eventValues = new ContentValues();
                eventValues.put("context_id", Long.valueOf(contextId));
                eventValues.put("transport_name", transportName);
                eventValues.put("timestamp_ms", Long.valueOf(event.eventMillis));
                eventValues.put("uptime_ms", Long.valueOf(event.uptimeMillis));
                eventValues.put("payload_encoding", payload.encoding.name);
                eventValues.put("code", event.code);
                eventValues.put("num_attempts", 0);
                eventValues.put("inline", Boolean.valueOf(inline));
                // Non-inline events keep an empty blob here. Their bytes go into event_payloads
                // rows keyed by the new event id, so the event row has to be inserted first.
                eventValues.put("payload", inline ? payloadBytes : new byte[0]);
                long eventId = db.insert("events", null, eventValues);
                if (!inline) {
                    // Payloads larger than the inline limit are stored in numbered chunks
                    int chunkCount = (int) Math.ceil((double) payloadBytes.length / config.maxInlineBytes);
                    for (int chunk = 1; chunk <= chunkCount; chunk++) {
                        int chunkSize = config.maxInlineBytes;
                        byte[] chunkBytes = Arrays.copyOfRange(payloadBytes, (chunk - 1) * chunkSize, Math.min(chunk * chunkSize, payloadBytes.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(eventId));
                        // sequence_num starts at 1, and kind 6 uses this order to put the chunks
                        // back together.
                        chunkValues.put("sequence_num", Integer.valueOf(chunk));
                        chunkValues.put("bytes", chunkBytes);
                        db.insert("event_payloads", null, chunkValues);
                    }
                }
                // Each metadata entry becomes its own event_metadata row, with keys and values
                // cast to String.
                for (Iterator iterator = Collections.unmodifiableMap(event.metadata).entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(eventId));
                    metadataValues.put("name", (String) entry.getKey());
                    metadataValues.put("value", (String) entry.getValue());
                    db.insert("event_metadata", null, metadataValues);
                }
                return Long.valueOf(eventId);
            }
            case 6: {
                // Columns are read by position: 0 event id, 1 transport name, 2 event time, 3
                // uptime, 4 payload encoding, 5 inline payload, 6 code, 7 inline flag. The
                // cursor's columns must come in that order.
                Cursor cursor = (Cursor) arg;
                h0.SQLiteEventStore store = (h0.SQLiteEventStore) target;
                store.getClass();
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    a0.EventInternalBuilder builder = new a0.EventInternalBuilder();
                    builder.metadata = new HashMap();
                    String transportName = cursor.getString(1);
                    if (transportName != null) {
                        builder.transportName = transportName;
                        builder.eventMillis = cursor.getLong(2);
                        builder.uptimeMillis = cursor.getLong(3);
                        if (inline) {
                            String encodingName = cursor.getString(4);
                            // A null encoding name falls back to
                            // SQLiteEventStore.PROTOBUF_ENCODING, in both the inline and the
                            // chunked branch.
                            X.Encoding encoding = encodingName == null ? h0.SQLiteEventStore.PROTOBUF_ENCODING : new X.Encoding(encodingName);
                            byte[] blob = cursor.getBlob(5);
                            builder.payload = new a0.EncodedPayload(encoding, blob);
                        } else {
                            String encodingName = cursor.getString(4);
                            X.Encoding encoding = encodingName == null ? h0.SQLiteEventStore.PROTOBUF_ENCODING : new X.Encoding(encodingName);
                            // Chunks are fetched ordered by sequence_num, which undoes the split
                            // written by kind 5.
                            Cursor query = store.getDb().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                            try {
                                ArrayList chunks = new ArrayList();
                                int offset = 0;
                                int totalLength = 0;
                                // The first pass collects every chunk and sums their lengths so
                                // the result array can be sized once. For chunks of 1000, 1000 and
                                // 500 bytes, totalLength is 2500, and the copy loop then places
                                // them at offsets 0, 1000 and 2000.
                                while (true) {
                                    if (!query.moveToNext()) {
                                        break;
                                    }
                                    byte[] chunk = query.getBlob(0);
                                    chunks.add(chunk);
                                    totalLength += chunk.length;
                                }
                                byte[] bytes = new byte[totalLength];
                                for (int index = 0; index < chunks.size(); index++) {
                                    byte[] chunk = (byte[]) chunks.get(index);
                                    System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                                    offset += chunk.length;
                                }
                                builder.payload = new a0.EncodedPayload(encoding, bytes);
                            } finally {
                                // The chunk cursor is closed even when reading or copying throws.
                                query.close();
                            }
                        }
                        // code is set only when the column is non-null; otherwise the builder's
                        // default is kept.
                        if (!cursor.isNull(6)) {
                            builder.code = cursor.getInt(6);
                        }
                        a0.EventInternal event = builder.build();
                        // Every row is paired with the same TransportContext from second, and the
                        // result is appended to the ArrayList in first.
                        h0.PersistedEvent persistedEvent = new h0.PersistedEvent(eventId, (a0.TransportContext) second, event);
                        ((ArrayList) first).add(persistedEvent);
                    } else {
                        // A row with a null transport name stops the loop with an exception, and
                        // events already appended stay in the list.
                        throw new NullPointerException("Null transportName");
                    }
                }
                // Results are delivered through the list in first, so the return value is null.
                return null;
            }
            default: {
                Cursor cursor = (Cursor) arg;
                h0.SQLiteEventStore store = (h0.SQLiteEventStore) target;
                store.getClass();
                while (cursor.moveToNext()) {
                    // Each row gives a log source, a numeric drop reason and a count, read by
                    // position from columns 0, 1 and 2.
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    d0.DropReason reason = d0.DropReason.REASON_UNKNOWN;
                    // Codes 1 to 6 map to named reasons. Code 0 keeps REASON_UNKNOWN silently,
                    // while any other value, such as 9, logs a warning and also falls back to
                    // REASON_UNKNOWN.
                    switch (reasonCode) {
                        case 0:
                            break;
                        case 1:
                            reason = d0.DropReason.MESSAGE_TOO_OLD;
                            break;
                        case 2:
                            reason = d0.DropReason.CACHE_FULL;
                            break;
                        case 3:
                            reason = d0.DropReason.PAYLOAD_TOO_BIG;
                            break;
                        case 4:
                            reason = d0.DropReason.MAX_RETRIES_REACHED;
                            break;
                        case 5:
                            reason = d0.DropReason.INVALID_PAYLOD;
                            break;
                        case 6:
                            reason = d0.DropReason.SERVER_ERROR;
                            break;
                        default:
                            Logging.w("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                            break;
                    }
                    long droppedCount = cursor.getLong(2);
                    HashMap map = (HashMap) first;
                    // Rows are grouped by log source, so two rows for the same source add two
                    // LogEventDropped entries to one list.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList());
                    }
                    List list = (List) map.get(logSource);
                    list.add(new d0.LogEventDropped(droppedCount, reason));
                }
                j1.ClientMetricsBuilder metricsBuilder = (j1.ClientMetricsBuilder) second;
                Iterator iterator = ((HashMap) first).entrySet().iterator();
                // One LogSourceMetrics is added per source, each wrapping its list as
                // unmodifiable. Because first is a HashMap, the order of sources is not defined.
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    metricsBuilder.logSourceMetrics.add(new d0.LogSourceMetrics((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue())));
                }
                long now = store.clock.getTime();
                SQLiteDatabase db = store.getDb();
                db.beginTransaction();
                d0.TimeWindow timeWindow;
                try {
                    // The window runs from the stored last_metrics_upload_ms to the clock time
                    // read just before the transaction. The cursor is closed even if reading
                    // fails, and the transaction is ended in every case.
                    Cursor rawQuery = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        rawQuery.moveToNext();
                        timeWindow = new d0.TimeWindow(rawQuery.getLong(0), now);
                    } finally {
                        rawQuery.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                metricsBuilder.window = timeWindow;
                long usedBytes = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The limit reported here comes from EventStoreConfig.DEFAULT, not from store.config.
                long maxBytes = h0.EventStoreConfig.DEFAULT.maxStorageBytes;
                metricsBuilder.globalMetrics = new d0.GlobalMetrics(new d0.StorageMetrics(usedBytes, maxBytes));
                metricsBuilder.appNamespace = store.packageName.get();
                // The report takes the builder's window, an unmodifiable view of the source
                // metrics, the global storage metrics and the namespace from packageName.
                return new d0.ClientMetrics(metricsBuilder.window, Collections.unmodifiableList(metricsBuilder.logSourceMetrics), metricsBuilder.globalMetrics, metricsBuilder.appNamespace);
            }
        }
    }

    @Override
    public void onError(String message) {
        // Neither branch touches views here; the message is handed to runOnUi instead. Kind 0
        // sends it in a BackgroundTask with the TextView and RefreshTask from first and second,
        // and other kinds send it in a ResultTask with the boolean array and the Uri.
        switch (this.kind) {
            case 0:
                ChatView chatView = (ChatView) this.target;
                chatView.runOnUi(new BackgroundTask((TextView) this.first, message, (RefreshTask) this.second, 2));
                return;
            default:
                ChatView uploadView = (ChatView) this.target;
                uploadView.runOnUi(new ResultTask(uploadView, (boolean[]) this.first, (Uri) this.second, message));
                return;
        }
    }

    /**
     * The event is stored first, and only then is runtime.workScheduler called for its transport
     * context.
     */
    @Override
    public Object execute() {
        f0.DefaultScheduler runtime = (f0.DefaultScheduler) this.target;
        h0.SQLiteEventStore store = runtime.eventStore;
        a0.TransportContext transportContext = (a0.TransportContext) this.first;
        a0.EventInternal event = (a0.EventInternal) this.second;
        String tag = Logging.getTag("SQLiteEventStore");
        // The string is built only when debug logging is on for this tag.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, "Storing event with priority=" + transportContext.priority + ", name=" + event.transportName + " for destination " + transportContext.backendName);
        }
        ((Long) store.inTransaction(new SqliteEventTask(store, event, transportContext, 5))).getClass();
        runtime.workScheduler.schedule(transportContext, 1, false);
        return null;
    }

    @Override
    public void run() throws java.lang.Exception {
        // Both branches post with the screen's token and 60000 as the last argument. Each throws
        // on a non-success response with the server's error detail or a fixed message, and posts
        // the outcome to the UI thread.
        switch (this.kind) {
            case 1:
                ChatView chatView = (ChatView) this.target;
                String draftId = (String) this.first;
                Button button = (Button) this.second;
                // The draft id is placed straight into the path.
                HttpResponse response = HttpClient.request("POST", "/api/chat/voucher-drafts/" + draftId + "/approve", new JSONObject(), chatView.token, 60000);
                JSONObject json = response.toJson();
                if (!response.isSuccessful()) {
                    throw new Exception(ChatView.errorDetail(json, "Fiş kaydedilemedi."));
                }
                // The success text includes voucher_number, or "-" when the response lacks it. The
                // Button from second goes to ResultTask along with the response.
                chatView.runOnUi(new ResultTask(chatView, button, json, "Fiş kaydedildi. Fiş no: " + json.optString("voucher_number", "-"), 2));
                return;
            default:
                ChatView portalView = (ChatView) this.target;
                String captcha = (String) this.first;
                String challengeId = (String) this.second;
                JSONObject body = new JSONObject();
                body.put("captcha", captcha);
                // The typed captcha goes in the body, and the challenge id in the path.
                HttpResponse portalResponse = HttpClient.request("POST", "/api/portal-connect/" + challengeId + "/captcha", body, portalView.token, 60000);
                JSONObject result = portalResponse.toJson();
                if (!portalResponse.isSuccessful()) {
                    throw new Exception(ChatView.errorDetail(result, "Güvenlik kodu doğrulanamadı."));
                }
                // Missing fields default to not authenticated, 0 saved and an empty message.
                portalView.runOnUi(new PortalConnectResult(portalView, result.optBoolean("authenticated", false), result.optInt("saved", 0), result.optString("message")));
                return;
        }
    }
}
