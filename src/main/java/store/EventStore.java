package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import app.webview.LogoutAction;
import encoding.PayloadEncoding;
import events.Destination;
import metrics.ClientMetrics;
import metrics.DropReason;
import metrics.DropRecord;
import priority.PriorityValues;
import sync.GuardedTask;

/**
 * The event store, a SQLite database in the app's database folder. LogoutAction does the
 * inserting (kind 3) and the reading of events (kind 4) and of drop metrics (kind 5).
 */
public final class EventStore extends SQLiteOpenHelper
{
    /** Used when a stored event has no encoding. */
    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding("proto");

    public final StoreConfig config;
    public final Clock clock;

    /** Gives the app's name for the metrics. */
    public final Supplier<String> appNameProvider;

    public EventStore(final Context context, final StoreConfig config, final Clock clock,
        final Supplier<String> appNameProvider)
    {
        super(context, "events.db", null, 1);
        this.config = config;
        this.clock = clock;
        this.appNameProvider = appNameProvider;
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT,"
                   + " priority INTEGER, next_request_ms INTEGER, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER,"
                   + " transport_name TEXT, timestamp_ms INTEGER, uptime_ms INTEGER,"
                   + " payload_encoding TEXT, payload BLOB, code INTEGER, num_attempts INTEGER,"
                   + " inline BOOLEAN)");
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER, sequence_num INTEGER,"
                   + " bytes BLOB)");
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER,"
                   + " events_dropped_count INTEGER, PRIMARY KEY (log_source, reason))");
        // The one row; the first metrics window starts when the store is created.
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)");
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)",
                   new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
    }

    public SQLiteDatabase getDatabase()
    {
        return getWritableDatabase();
    }

    /** Runs fn.apply(db) in a transaction, committed when apply returns, and gives its result. */
    public Object runInTransaction(final StoreFunction fn)
    {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try
        {
            final Object result = fn.apply(db);
            db.setTransactionSuccessful();
            return result;
        }
        finally
        {
            db.endTransaction();
        }
    }

    public Object runGuarded(final GuardedTask task)
    {
        return task.execute();
    }

    /** Adds count to the drops of transportName for reason; the reason is stored as its ordinal. */
    public void recordDrop(final long count, final DropReason reason, final String transportName)
    {
        final SQLiteDatabase db = getDatabase();
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)",
                   new Object[] {transportName, reason.ordinal()});
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ?"
                   + " WHERE log_source = ? AND reason = ?",
                   new Object[] {count, transportName, reason.ordinal()});
    }

    /**
     * The id of the transport_contexts row with the destination's backend, priority and extras,
     * or null when there is none.
     */
    public static Long findContextId(final SQLiteDatabase db, final Destination destination)
    {
        final String select =
                "SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?";
        final String priority = String.valueOf(PriorityValues.toInt(destination.priority));
        // Null extras cannot be a query argument, so they get their own condition.
        try (Cursor c = destination.extras == null
                ? db.rawQuery(select + " AND extras IS NULL",
                              new String[] {destination.backendName, priority})
                : db.rawQuery(select + " AND extras = ?",
                              new String[] {destination.backendName, priority, Base64
                                      .encodeToString(destination.extras, Base64.DEFAULT)}))
        {
            return c.moveToNext() ? c.getLong(0) : null;
        }
    }

    /** The destination's stored events in insertion order, each with its metadata. */
    public List<PersistedEvent> loadBatch(final Destination destination)
    {
        final ArrayList<PersistedEvent> list = new ArrayList<>();
        final SQLiteDatabase db = getDatabase();
        final Long contextId = findContextId(db, destination);
        if (contextId == null)
        {
            return list;
        }
        try (Cursor c = db.rawQuery("SELECT _id, transport_name, timestamp_ms, uptime_ms,"
                                    + " payload_encoding, payload, code, inline FROM events"
                                    + " WHERE context_id = ? ORDER BY _id",
                                    new String[] {contextId.toString()}))
        {
            new LogoutAction(this, list, destination, 4).apply(c);
        }
        // Kind 4 leaves each event's metadata map empty; the rows are added here.
        for (final PersistedEvent p : list)
        {
            try (Cursor m = db.rawQuery("SELECT name, value FROM event_metadata WHERE event_id = ?",
                                        new String[] {String.valueOf(p.id)}))
            {
                while (m.moveToNext())
                {
                    p.event.metadata.put(m.getString(0), m.getString(1));
                }
            }
        }
        return list;
    }

    /** The drops so far, grouped by transport name, with the time window and storage figures. */
    public ClientMetrics loadClientMetrics()
    {
        try (Cursor c = getDatabase().rawQuery(
                "SELECT log_source, reason, events_dropped_count FROM log_event_dropped", null))
        {
            return (ClientMetrics) new LogoutAction(this, new HashMap<String, List<DropRecord>>(),
                                                    new ClientMetrics.Builder(), 5).apply(c);
        }
    }
}
