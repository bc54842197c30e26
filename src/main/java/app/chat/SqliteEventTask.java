package app.chat;

import H0.Y_2;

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

/**
 * One task class covers several unrelated jobs, and kind picks the job. The same three fields,
 * target, first and second, hold different types for each kind. So each constructor call must pass
 * the types that its kind's branch casts to.
 */
public final class SqliteEventTask implements StringCallback, ThrowingRunnable, i0.b_2, h0.f {
    public final int kind;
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
     * Kind 5 writes one event and returns its row id, or -1 when the store is full. Kind 6 reads
     * events from a cursor into the list in first. Any other kind turns dropped-event counts into
     * a metrics object.
     */
    @Override
    public Object a(Object arg) {
        d0.c_2 cacheFull = d0.c_2.CACHE_FULL;
        Object second = this.second;
        Object first = this.first;
        Object target = this.target;
        switch (this.kind) {
            case 5: {
                SQLiteDatabase db = (SQLiteDatabase) arg;
                h0.h_2 store = (h0.h_2) target;
                // The database size is the page count times the page size. For example, 2000 pages
                // of 4096 bytes is 8,192,000 bytes.
                long usedBytes = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.a().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long maxBytes = store.f.a;
                a0.i_2 event = (a0.i_2) first;
                String transportName = event.a;
                // Once the size reaches the limit, no event row is written. Instead one CACHE_FULL
                // drop is counted for this transport name.
                if (usedBytes >= maxBytes) {
                    store.e(1L, cacheFull, transportName);
                    return -1L;
                }
                a0.j_2 transportContext = (a0.j_2) second;
                // A transport context is inserted only when no row for it exists yet. Either way,
                // contextId ends up as its row id.
                Long existingContextId = h0.h_2.b(db, transportContext);
                long contextId;
                if (existingContextId != null) {
                    contextId = existingContextId.longValue();
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", transportContext.a);
                    contentValues.put("priority", Integer.valueOf(k0.a_2.a(transportContext.c)));
                    contentValues.put("next_request_ms", (Integer) 0);
                    byte[] extras = transportContext.b;
                    if (extras != null) {
                        // Extras are stored as Base64 text with the DEFAULT flag. The column is
                        // left unset when extras is null.
                        contentValues.put("extras", Base64.encodeToString(extras, 0));
                    }
                    contextId = db.insert("transport_contexts", null, contentValues);
                }
                a0.l_2 payload = event.c;
                byte[] payloadBytes = payload.b;
                int payloadLength = payloadBytes.length;
                h0.a_2 config = store.f;
                // A payload whose length equals the limit still counts as inline.
                boolean inline = payloadLength <= config.e;
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("context_id", Long.valueOf(contextId));
                contentValues2.put("transport_name", transportName);
                contentValues2.put("timestamp_ms", Long.valueOf(event.d));
                contentValues2.put("uptime_ms", Long.valueOf(event.e));
                contentValues2.put("payload_encoding", payload.a.a);
                contentValues2.put("code", event.b);
                contentValues2.put("num_attempts", (Integer) 0);
                contentValues2.put("inline", Boolean.valueOf(inline));
                // A payload that is not inline leaves an empty blob here. Its bytes go only into
                // event_payloads.
                contentValues2.put("payload", inline ? payloadBytes : new byte[0]);
                long insert = db.insert("events", null, contentValues2);
                if (!inline) {
                    // Payloads larger than the inline limit are stored in numbered chunks
                    int ceil = (int) Math.ceil((double) payloadBytes.length / config.e);
                    for (int chunk = 1; chunk <= ceil; chunk++) {
                        int chunkSize = config.e;
                        // With a limit of 1000 and a 2500-byte payload, the chunks are 0–1000,
                        // 1000–2000 and 2000–2500, with sequence numbers 1 to 3.
                        byte[] copyOfRange = Arrays.copyOfRange(payloadBytes, (chunk - 1) * chunkSize, Math.min(chunk * chunkSize, payloadBytes.length));
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("event_id", Long.valueOf(insert));
                        contentValues3.put("sequence_num", Integer.valueOf(chunk));
                        contentValues3.put("bytes", copyOfRange);
                        db.insert("event_payloads", null, contentValues3);
                    }
                }
                // Each metadata entry becomes its own row that points to the new event id.
                for (Iterator iterator = Collections.unmodifiableMap(event.f).entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("event_id", Long.valueOf(insert));
                    contentValues4.put("name", (String) entry.getKey());
                    contentValues4.put("value", (String) entry.getValue());
                    db.insert("event_metadata", null, contentValues4);
                }
                return Long.valueOf(insert);
            }
            case 6: {
                Cursor cursor = (Cursor) arg;
                h0.h_2 store = (h0.h_2) target;
                store.getClass();
                // The cursor columns are expected in this order: id, transport name, timestamp,
                // uptime, encoding, payload, code, inline flag.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    a0.h_2 builder = new a0.h_2();
                    builder.f = new HashMap();
                    String string = cursor.getString(1);
                    if (string != null) {
                        builder.a = string;
                        builder.d = cursor.getLong(2);
                        builder.e = cursor.getLong(3);
                        if (inline) {
                            String encodingName = cursor.getString(4);
                            // A null encoding name falls back to the store's default encoding.
                            X.c_2 encoding = encodingName == null ? h0.h_2.h : new X.c_2(encodingName);
                            byte[] blob = cursor.getBlob(5);
                            builder.c = new a0.l_2(encoding, blob);
                        } else {
                            String encodingName = cursor.getString(4);
                            X.c_2 encoding = encodingName == null ? h0.h_2.h : new X.c_2(encodingName);
                            // The chunks are ordered by sequence_num, so joining them gives back
                            // the original byte order.
                            Cursor query = store.a().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                            try {
                                ArrayList chunks = new ArrayList();
                                int offset = 0;
                                int totalLength = 0;
                                while (true) {
                                    boolean moveToNext = query.moveToNext();
                                    if (!moveToNext) {
                                        break;
                                    }
                                    byte[] chunk = query.getBlob(0);
                                    chunks.add(chunk);
                                    totalLength += chunk.length;
                                }
                                // The first pass adds up the chunk lengths. This second pass
                                // copies the chunks into a single array of exactly that size.
                                byte[] bytes = new byte[totalLength];
                                for (int index = 0; index < chunks.size(); index++) {
                                    byte[] chunk = (byte[]) chunks.get(index);
                                    System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                                    offset += chunk.length;
                                }
                                builder.c = new a0.l_2(encoding, bytes);
                            } finally {
                                query.close();
                            }
                        }
                        // A null code is left unset on the builder instead of being read as 0.
                        if (!cursor.isNull(6)) {
                            builder.b = cursor.getInt(6);
                        }
                        a0.i_2 event = builder.c();
                        h0.b_2 persistedEvent = new h0.b_2(eventId, (a0.j_2) second, event);
                        ((ArrayList) first).add(persistedEvent);
                    } else {
                        // A row with a null transport name stops the whole read. Events already
                        // added stay in the list.
                        throw new NullPointerException("Null transportName");
                    }
                }
                return null;
            }
            default: {
                Cursor cursor = (Cursor) arg;
                h0.h_2 store = (h0.h_2) target;
                store.getClass();
                while (cursor.moveToNext()) {
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    d0.c_2 reason = d0.c_2.REASON_UNKNOWN;
                    // Codes 0 to 6 map to fixed drop reasons. Any other value is logged and
                    // treated as REASON_UNKNOWN.
                    switch (reasonCode) {
                        case 0:
                            break;
                        case 1:
                            reason = d0.c_2.MESSAGE_TOO_OLD;
                            break;
                        case 2:
                            reason = d0.c_2.CACHE_FULL;
                            break;
                        case 3:
                            reason = d0.c_2.PAYLOAD_TOO_BIG;
                            break;
                        case 4:
                            reason = d0.c_2.MAX_RETRIES_REACHED;
                            break;
                        case 5:
                            reason = d0.c_2.INVALID_PAYLOD;
                            break;
                        case 6:
                            reason = d0.c_2.SERVER_ERROR;
                            break;
                        default:
                            Y_2.a("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                            break;
                    }
                    long droppedCount = cursor.getLong(2);
                    HashMap map = (HashMap) first;
                    // Counts are grouped per log source, with one list for each source.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList());
                    }
                    List list = (List) map.get(logSource);
                    list.add(new d0.d(droppedCount, reason));
                }
                j1.x_2 metricsBuilder = (j1.x_2) second;
                // Each log source becomes one entry that holds its reasons as a read-only list.
                Iterator iterator = ((HashMap) first).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    int unused = d0.e_2.c;
                    new ArrayList();
                    ((ArrayList) metricsBuilder.e).add(new d0.e_2((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue())));
                }
                long now = store.d.a();
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                d0.g_2 timeWindow;
                try {
                    Cursor rawQuery = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        // The moveToNext result is not checked, so global_log_event_state must
                        // hold a row.
                        rawQuery.moveToNext();
                        // The reporting window runs from the last metrics upload up to the current
                        // clock reading.
                        timeWindow = new d0.g_2(rawQuery.getLong(0), now);
                    } finally {
                        rawQuery.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                metricsBuilder.d = timeWindow;
                long usedBytes = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.a().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The limit reported here comes from h0.a_2.f, not from store.f.
                long maxBytes = h0.a_2.f.a;
                metricsBuilder.f = new d0.b_2(new d0.f(usedBytes, maxBytes));
                metricsBuilder.c = (String) store.g.get();
                return new d0.a_2((d0.g_2) metricsBuilder.d, Collections.unmodifiableList((ArrayList) metricsBuilder.e), (d0.b_2) metricsBuilder.f, (String) metricsBuilder.c);
            }
        }
    }

    /**
     * Views are changed only through runOnUi. Kind 0 updates the given text view, and other kinds
     * hand the result and the Uri to ResultTask.
     */
    @Override
    public void onError(String str) {
        switch (this.kind) {
            case 0:
                ChatView chatView = (ChatView) this.target;
                chatView.getClass();
                chatView.runOnUi(new BackgroundTask((TextView) this.first, str, (RefreshTask) this.second, 2));
                return;
            default:
                ChatView chatView2 = (ChatView) this.target;
                chatView2.getClass();
                chatView2.runOnUi(new ResultTask(chatView2, (boolean[]) this.first, (Uri) this.second, str));
                return;
        }
    }

    /**
     * The event is stored first, and only then is runtime.a called for its transport context.
     */
    @Override
    public Object f() {
        f0.a_2 runtime = (f0.a_2) this.target;
        h0.h_2 store = (h0.h_2) runtime.d;
        a0.j_2 transportContext = (a0.j_2) this.first;
        a0.i_2 event = (a0.i_2) this.second;
        String tag = Y_2.c("SQLiteEventStore");
        // Level 3 is Log.DEBUG, so the string is built only when debug logging is on for this tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=" + transportContext.c + ", name=" + event.a + " for destination " + transportContext.a);
        }
        ((Long) store.c(new SqliteEventTask(store, event, transportContext, 5))).getClass();
        runtime.a.a(transportContext, 1, false);
        return null;
    }

    /**
     * Kind 1 approves a voucher draft, and other kinds send a portal captcha answer. A failed
     * response throws with the server's detail or a fixed fallback message.
     */
    @Override
    public void run() throws java.lang.Exception {
        switch (this.kind) {
            case 1:
                ChatView chatView = (ChatView) this.target;
                String str = (String) this.first;
                Button button = (Button) this.second;
                chatView.getClass();
                // first is the draft id, and it is placed straight into the path.
                HttpResponse response = HttpClient.request("POST", "/api/chat/voucher-drafts/" + str + "/approve", new JSONObject(), chatView.token, 60000);
                JSONObject json = response.toJson();
                if (!response.isSuccessful()) {
                    throw new Exception(ChatView.errorDetail(json, "Fiş kaydedilemedi."));
                }
                chatView.runOnUi(new ResultTask(chatView, button, json, "Fiş kaydedildi. Fiş no: " + json.optString("voucher_number", "-"), 2));
                return;
            default:
                ChatView chatView2 = (ChatView) this.target;
                String str2 = (String) this.first;
                String str3 = (String) this.second;
                chatView2.getClass();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("captcha", str2);
                // first is the typed captcha, and second is the id in the path.
                HttpResponse response2 = HttpClient.request("POST", "/api/portal-connect/" + str3 + "/captcha", jSONObject, chatView2.token, 60000);
                JSONObject json2 = response2.toJson();
                if (!response2.isSuccessful()) {
                    throw new Exception(ChatView.errorDetail(json2, "Güvenlik kodu doğrulanamadı."));
                }
                // Missing fields count as not authenticated, zero saved and an empty message.
                chatView2.runOnUi(new PortalConnectResult(chatView2, json2.optBoolean("authenticated", false), json2.optInt("saved", 0), json2.optString("message")));
                return;
        }
    }
}
