// Stand-in for the transport runtime's SQLite event store; not this app's code.
package h0;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import java.util.ArrayList;
import java.util.function.Supplier;

/** Keeps events in a SQLite database with the library's tables; values always go in as parameters. */
public final class SQLiteEventStore extends SQLiteOpenHelper implements i0.SynchronizationGuard {
    /** Encoding of a payload stored without one. */
    public static final X.Encoding PROTOBUF_ENCODING = new X.Encoding("proto");
    private static final String[] SCHEMA = {
        "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL,"
                + " payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, inline BOOLEAN NOT NULL DEFAULT 1)",
        "CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (sequence_num, event_id))",
        "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)",
        "CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY (log_source, reason))",
        "CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)"};
    public final EventStoreConfig config;
    public final k0.Clock clock;
    public final Supplier<String> packageName;

    public SQLiteEventStore(Context context, EventStoreConfig config, k0.Clock clock, Supplier<String> packageName) {
        super(context, "com.google.android.datatransport.events", null, 1);
        this.config = config; this.clock = clock; this.packageName = packageName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the tables are made, whereas the library's schema also adds indexes on these
        // tables.
        for (String sql : SCHEMA) db.execSQL(sql);
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.getTime()});
    }

    /**
     * An upgrade does nothing here, whereas the library's schema manager runs its migrations from
     * the old version to the new one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * The database is opened directly, whereas the library retries while the database is locked
     * and gives up after a timeout.
     */
    public SQLiteDatabase getDb() { return getWritableDatabase(); }

    /** Runs the function with the database inside one transaction. */
    public Object inTransaction(StoreFunction function) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Object runCriticalSection(i0.CriticalSection criticalSection) { return inTransaction(db -> criticalSection.execute()); }

    /** The row id of the context, or null when it has no row. */
    public static Long getTransportContextId(SQLiteDatabase db, a0.TransportContext context) {
        ArrayList<String> args = new ArrayList<>();
        args.add(context.backendName);
        args.add(String.valueOf(k0.PriorityMapping.toInt(context.priority)));
        if (context.extras != null) args.add(Base64.encodeToString(context.extras, Base64.DEFAULT));
        String where = "backend_name = ? and priority = ? and extras " + (context.extras != null ? "= ?" : "is null");
        try (Cursor cursor = db.query("transport_contexts", new String[] {"_id"}, where, args.toArray(new String[0]), null, null, null)) {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        }
    }

    /** Adds count dropped events of the source for the reason. */
    public void recordLogEventDropped(long count, d0.DropReason reason, String logSource) {
        inTransaction(arg -> {
            SQLiteDatabase db = (SQLiteDatabase) arg;
            String[] key = {logSource, String.valueOf(reason.number)};
            if (DatabaseUtils.queryNumEntries(db, "log_event_dropped", "log_source = ? AND reason = ?", key) == 0) {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.number);
                values.put("events_dropped_count", count);
                db.insert("log_event_dropped", null, values);
            } else {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                        new Object[] {count, logSource, reason.number});
            }
            return null;
        });
    }
}
