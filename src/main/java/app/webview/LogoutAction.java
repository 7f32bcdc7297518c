/*
 * Groups several unrelated callbacks in one class: kind picks the branch, and the three Object
 * fields hold different things in each branch. As a Function1, kind 0 takes the consent result and
 * other kinds post a page load to the UI thread. As a StoreFunction, kind 3 writes an event with
 * its chunks and metadata into SQLite, kind 4 turns stored rows into persisted events, and any
 * other kind collects dropped-event and storage metrics. As a GuardedTask, execute stores an event
 * through a kind-3 instance and then schedules work. Every branch casts the fields unchecked, so
 * they must match the kind.
 */
package app.webview;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import builder.EventBuilder;
import encoding.PayloadEncoding;
import events.Destination;
import events.EncodedPayload;
import events.Event;
import logging.LogUtil;
import metrics.ClientMetrics;
import metrics.DropReason;
import metrics.DropRecord;
import metrics.GlobalMetrics;
import metrics.SourceMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;
import priority.PriorityValues;
import ru.calvivel.app.MainActivity;
import scheduling.EventScheduler;
import store.EventStore;
import store.PersistedEvent;
import store.StoreConfig;
import store.StoreFunction;
import sync.GuardedTask;

/**
 * Multi-purpose callback; {@code kind} selects the work:
 * 0 handles the consent result, 1 reloads a page on the UI thread,
 * 3 inserts an event into the event store, 4 reads stored events,
 * any other value collects the dropped-event metrics.
 */
public final class LogoutAction
  implements Function1<Object, Unit>, GuardedTask, StoreFunction
{
    /**
     * Each entry point reads this value its own way. invoke treats 0 as consent and anything else
     * as a page reload. apply treats 3 and 4 specially and anything else as metrics. execute
     * ignores it.
     */
    public final int kind;

    /**
     * Holds SharedPreferences for kind 0, the WebView for page reloads, the EventScheduler in
     * execute, and the EventStore in every apply branch.
     */
    public final Object owner;

    /**
     * Holds the choices array for kind 0, the Uri to load for reloads, the Destination in execute,
     * the Event for kind 3, the output list of persisted events for kind 4, and the transport-name
     * map filled by the metrics branch.
     */
    public final Object data;

    /**
     * Holds the MainActivity for kind 0 and reloads, the Event in execute, the Destination for
     * kinds 3 and 4, and the ClientMetrics builder for the metrics branch.
     */
    public final Object extra;

    /**
     * General constructor. Its arguments arrive as owner, data, extra, kind, in the roles listed
     * on the fields.
     */
    public LogoutAction(
                     final Object owner,
                     final Object data,
                     final Object extra,
                     final int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Page-reload constructor that fixes kind at 1. The parameters arrive as activity, view, uri
     * but are stored as extra, owner and data.
     */
    public LogoutAction(
                     final MainActivity main,
                     final WebView       wv,
                     final Uri           uri)
    {
        kind = 1;
        extra = main;
        owner = wv;
        data = uri;
    }

    /**
     * Stores the event within a transaction and schedules an upload
     * for its destination.
     */
    @Override
    public Object execute()
    {
        // These casts assume the fields hold a scheduler, a destination and an event. Anything
        // else fails with ClassCastException before any store work starts.
        final EventScheduler scheduler = (EventScheduler) owner;
        final EventStore store = scheduler.store;
        final Destination destination = (Destination) data;
        final Event event = (Event) extra;

        final String tag = "TRuntime.SQLiteEventStore";
        // The message string is built only when debug logging is enabled for this tag.
        if (Log.isLoggable(tag, Log.DEBUG))
        {
            Log.d(tag,
                  "Storing event with priority="
                  + destination.priority
                  + ", name="
                  + event.transportName
                  + " for destination "
                  + destination.backendName);
        }

        // The kind-3 instance takes the store as owner, the event as data and the destination as
        // extra, the layout the insert branch casts. Its result is discarded: the new row id, or
        // -1 when storage is full.
        store.runInTransaction(new LogoutAction(store, event, destination, 3));
        // Scheduling runs after the transaction whatever the insert returned, including when the
        // event was dropped as full.
        scheduler.workScheduler.schedule(destination, 1, false);
        return null;
    }

    @Override
    public Object apply(Object s)
    {
        // The argument s is a SQLiteDatabase for kind 3, and a Cursor for kind 4 and the metrics
        // branch.
        switch (kind)
        {
            case 3:
            {
                final SQLiteDatabase db = (SQLiteDatabase) s;
                final EventStore store =
                        (EventStore) owner;
                /* The storage is considered full when the database size
                 * reaches the configured limit. */
                final long pageCount =
                        store.getDatabase()
                                .compileStatement("PRAGMA page_count")
                                .simpleQueryForLong();
                // Size in bytes is page size times page count. For example, 4096-byte pages times
                // 250 pages gives 1,024,000 bytes, which counts as full under a 1,000,000-byte
                // limit.
                final long storageSize =
                        store.getDatabase()
                                .compileStatement("PRAGMA page_size")
                                .simpleQueryForLong() * pageCount;
                final StoreConfig config = store.config;
                final long maxStorageBytes =
                        config.maxStorageBytes;
                final Event event = (Event) data;
                final String transportName = event.transportName;
                // A full store records one CACHE_FULL drop for this transport name and writes no
                // context, event, chunk or metadata row.
                if (storageSize >= maxStorageBytes) {
                    store
                            .recordDrop(1L,
                                    DropReason
                                            .CACHE_FULL,
                                    transportName);
                    // We were unable to store the event because the
                    // storage limit has been met.
                    return -1L;
                }

                final Destination destination =
                        (Destination) extra;
                long id;
                // Events share one transport_contexts row per destination. An existing id is
                // reused; otherwise the row inserted below supplies the id.
                final Long contextId =
                        EventStore.findContextId(db, destination);
                if (contextId != null)
                {
                    id = contextId;
                }
                else {
                    final ContentValues values = new ContentValues();
                    values.put("backend_name", destination.backendName);
                    values.put("priority", PriorityValues.toInt(destination.priority));
                    // A new context starts with next_request_ms 0. Extras are stored as Base64
                    // text only when present, and the column is left unset otherwise.
                    values.put("next_request_ms", 0);
                    if (destination.extras != null) {
                        values.put("extras",
                                Base64.encodeToString(destination.extras,
                                        Base64.DEFAULT));
                    }

                    id =
                            db.insert(
                                    "transport_contexts",
                                    null,
                                    values);
                }

                final EncodedPayload payload =
                        event.payload;

                /** The bytes of the event payload. */
                byte[] payloadBytes =
                        payload
                                .bytes;

                // Payloads no longer than maxBlobBytes go straight into the events row. Longer
                // ones are split into event_payloads rows.
                final int maxBlobBytes =
                        config.maxBlobBytes;

                /**
                 * An inlined event is one that doesn't need to be
                 * chunked and whose payload is completely stored as a
                 * BLOB in the events table.
                 */
                boolean inlined =
                        payloadBytes.length
                                <= maxBlobBytes;

                final ContentValues values =
                        new ContentValues();
                values.put("context_id", id);
                values.put("transport_name",
                        transportName);
                values.put("timestamp_ms",
                        event.eventMillis);
                values.put("uptime_ms",
                        event.uptimeMillis);
                values.put("payload_encoding",
                        payload.encoding.name);
                values.put("code", event.code);
                values.put("num_attempts", 0);
                values.put("inline", inlined);
                // For a chunked event the payload column holds an empty array, and the inline flag
                // tells the reader to fetch the chunks instead.
                values.put("payload",
                        inlined ? payloadBytes
                                : new byte[0]);

                // The new row id links the chunk and metadata rows written next, so this insert
                // must come first.
                final long eventId =
                        db.insert("events",
                                null,
                                values);

                // Example: a 2500-byte payload with maxBlobBytes 1000 gives ceil(2.5) = 3 chunks.
                // They cover bytes 0-999, 1000-1999 and 2000-2499, with sequence numbers 1, 2 and
                // 3. The Math.min bound stops the last chunk at the array's end.
                if (!inlined) {
                    /** The number of chunks the event should be broken into. */
                    final int chunkCount =
                            (int) Math.ceil(
                                    ((double) payloadBytes
                                            .length)
                                            / maxBlobBytes);
                    // start index = 1
                    for (int i = 1;
                         i <= chunkCount;
                         i++) {
                        final byte[] chunk =
                                Arrays.copyOfRange(
                                        payloadBytes,
                                        (i - 1) * maxBlobBytes,
                                        Math.min(i * maxBlobBytes,
                                                payloadBytes.length
                                        ));

                        final ContentValues newValues =
                                new ContentValues();
                        newValues.put("event_id",
                                eventId);
                        // Sequence numbers start at 1, and the reader orders chunks by them to
                        // rebuild the payload.
                        newValues.put("sequence_num", i);
                        newValues.put("bytes", chunk);

                        db.insert(
                                "event_payloads",
                                null,
                                newValues);
                    }
                }
                // Each metadata entry becomes its own event_metadata row keyed by the event id. An
                // empty map writes none.
                final Map<String, String> metadata =
                        Collections.unmodifiableMap(
                                event.metadata);
                for (final Map.Entry<String, String>
                             entry
                        : metadata.entrySet())
                {
                    final ContentValues newValues = new ContentValues();
                    newValues.put("event_id", eventId);
                    newValues.put("name", entry.getKey());
                    newValues.put("value",entry.getValue());

                    db.insert(
                            "event_metadata",
                            null,
                            newValues);
                }

                // Returned as a boxed Long, the same type as the -1 full-storage result.
                return eventId;
            }
            case 4:
            {
                // Each row is read by position: 0 event id, 1 transport name, 2 event time, 3
                // uptime, 4 payload encoding, 5 inline payload, 6 code, 7 inline flag.
                final Cursor cursor = (Cursor) s;
                final EventStore store = (EventStore) owner;

                while (cursor.moveToNext())
                {
                    final long eventId =
                            cursor.getLong(0);
                    // Nonzero means the payload sits in column 5. Zero means it must be rebuilt
                    // from event_payloads.
                    final boolean inline =
                            cursor.getInt(7) != 0;

                    final EventBuilder builder =
                            new EventBuilder();
                    builder.metadata =
                            new HashMap<>();
                    final String transportName =
                            cursor.getString(1);
                    // A missing transport name aborts the whole read with NullPointerException.
                    // Events appended before it stay in the list; later rows are never read.
                    if (transportName == null)
                    {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName =
                            transportName;
                    builder.eventMillis =
                            cursor.getLong(2);
                    builder.uptimeMillis =
                            cursor.getLong(3);

                    if (inline)
                    {
                        final String encodingString = cursor.getString(4);
                        // A null encoding column falls back to the store's default encoding. The
                        // chunked path below applies the same rule.
                        final PayloadEncoding encoding =
                            encodingString == null
                                ? EventStore.DEFAULT_ENCODING
                                : new PayloadEncoding(encodingString);

                        builder.payload = new EncodedPayload(encoding, cursor.getBlob(5));
                    }
                    else
                    {
                        final String encodingString = cursor.getString(4);
                        final PayloadEncoding encoding =
                                encodingString == null
                                        ? EventStore.DEFAULT_ENCODING
                                        : new PayloadEncoding(encodingString);

                        // Reassemble the payload from its chunks
                        final byte[] payloadBytes;
                        // Chunks are fetched by event id and ordered by sequence_num, so they join
                        // in the order they were written.
                        final Cursor chunks = store.getDatabase().query(
                                "event_payloads",
                                new String[] {"bytes"},
                                "event_id = ?",
                                new String[] {String
                                    .valueOf(eventId)},
                                null,
                                null,
                                "sequence_num");
                        try
                        {
                            final List<byte[]> chunkedPayloads = new ArrayList<>();
                            int overallSize =
                                0;
                            // This first pass only totals the sizes, so the result array is
                            // allocated once. For chunks of 1000, 1000 and 500 bytes it is 2500
                            // long.
                            while (chunks.moveToNext())
                            {
                                final byte[] bytes = chunks.getBlob(0);
                                chunkedPayloads.add(bytes);
                                overallSize += bytes.length;
                            }
                            payloadBytes = new byte[overallSize];
                            int start =
                                0;
                            // The second pass copies each chunk at a running offset: 0, then 1000,
                            // then 2000 in that example.
                            for (int i = 0;
                                 i < chunkedPayloads.size();
                                 i++)
                            {
                                final byte[] chunk = chunkedPayloads.get(i);
                                System.arraycopy(chunk, 0, payloadBytes, start, chunk.length);
                                start += chunk.length;
                            }
                        }
                        finally
                        {
                            // The chunk cursor is closed even if reading a blob throws.
                            chunks.close();
                        }
                        builder.payload =
                            new EncodedPayload(encoding, payloadBytes);
                    }
                    // The code is left unset on the builder when column 6 is SQL NULL.
                    if (!cursor.isNull(6))
                    {
                        builder.code =
                            cursor.getInt(6);
                    }

                    final Event event =
                        builder.build();
                    final Destination destination =
                            (Destination) extra;
                    // Each event is paired with its row id and the one destination held in extra,
                    // then added to the caller's list.
                    final PersistedEvent r = new PersistedEvent(eventId, destination, event);
                    ((ArrayList<PersistedEvent>) data).add(r);
                }
                // Results go only into the list, so nothing is returned.
                return null;
            }
            default:
            {
                // In the metrics branch, cursor rows give 0 transport name, 1 drop reason code and
                // 2 event id, and the records are grouped by transport name in the caller's map.
                final Cursor c =
                    (Cursor) s;
                final EventStore store =
                        (EventStore) owner;
                final HashMap<String, List<DropRecord>> eventToDrop =
                        (HashMap<String, List<DropRecord>>) data;
                while (c.moveToNext())
                {
                    final String transportName =
                        c.getString(0);

                    final int logEventDropped = c.getInt(1);
                    DropReason logEventDroppedType;

                    // Codes 0 through 6 map to fixed reasons. Any other code is logged and counted
                    // as REASON_UNKNOWN instead of failing.
                    switch (logEventDropped)
                    {
                        case 0:
                            logEventDroppedType = DropReason.REASON_UNKNOWN;
                            break;

                        case 1:
                            logEventDroppedType = DropReason.MESSAGE_TOO_OLD;
                            break;

                        case 2:
                            logEventDroppedType = DropReason.CACHE_FULL;
                            break;

                        case 3:
                            logEventDroppedType = DropReason.PAYLOAD_TOO_BIG;
                            break;

                        case 4:
                            logEventDroppedType = DropReason.MAX_RETRIES_REACHED;
                            break;

                        case 5:
                            logEventDroppedType = DropReason.INVALID_PAYLOD;
                            break;

                        case 6:
                            logEventDroppedType = DropReason.SERVER_ERROR;
                            break;

                        default:
                            LogUtil.log("SQLiteEventStore",
                                    "%n is not valid. No matched"
                                            + " LogEventDropped-Reason found."
                                            + " Treated it as REASON_UNKNOWN", logEventDropped);
                            logEventDroppedType = DropReason.REASON_UNKNOWN;
                            break;
                    }

                    final long eventId =
                            c.getLong(2);
                    // The first record for a transport name creates its list and later ones append
                    // to it, so repeated event ids are kept as separate records.
                    if (!eventToDrop.containsKey(transportName)) {
                        eventToDrop.put(transportName, new ArrayList<>());
                    }
                    eventToDrop.get(transportName).add(new DropRecord(eventId, logEventDroppedType));
                }

                final ClientMetrics.Builder metricsBuilder = (ClientMetrics.Builder) extra;
                // One SourceMetrics per transport name, wrapping its list read-only, is added to
                // the builder in the map's iteration order.
                for (final Map.Entry<String, List<DropRecord>> entry : eventToDrop.entrySet()) {
                    final SourceMetrics dr = new SourceMetrics(entry.getKey(),
                            Collections.unmodifiableList(entry.getValue()));
                    metricsBuilder.sources.add(dr);
                }

                // The reporting window ends at the store clock's current time.
                final long attemptTime = store.clock.getTime();
                final SQLiteDatabase db = store.getDatabase();
                // The read runs in a transaction. setTransactionSuccessful is reached only if the
                // read succeeds, and endTransaction always runs.
                db.beginTransaction();
                TimeWindow lastAttemptMetrics;
                try
                {
                    final Cursor cursor = db.rawQuery(
                            "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                            new String[0]);
                    try
                    {
                        // The result of moveToNext is not checked, so getLong relies on the table
                        // holding at least one row. That stored time starts the window.
                        cursor.moveToNext();
                        final long lastUpload = cursor.getLong(0);
                        lastAttemptMetrics = new TimeWindow(lastUpload, attemptTime);
                    }
                    finally
                    {
                        cursor.close();
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
                metricsBuilder.window = lastAttemptMetrics;

                // Current database size is worked out the same way as in the insert branch: page
                // size times page count.
                final long pageCount =
                        store.getDatabase()
                                .compileStatement("PRAGMA page_count")
                                .simpleQueryForLong();
                final long storageSize =
                        store.getDatabase()
                                .compileStatement("PRAGMA page_size")
                                .simpleQueryForLong() * pageCount;
                // The storage metrics pair that size with the limit from the default store config.
                final long maxStorage = StoreConfig.DEFAULT.maxStorageBytes;
                metricsBuilder.global = new GlobalMetrics(new StorageMetrics(storageSize, maxStorage));
                metricsBuilder.appName = store.appNameProvider.get();
                // The builder's fields are copied into a new ClientMetrics, with the source list
                // wrapped read-only.
                return new ClientMetrics(metricsBuilder.window,
                        Collections.unmodifiableList(metricsBuilder.sources),
                        metricsBuilder.global,
                        metricsBuilder.appName);
            }
        }
    }

    /**
     * Receives the boolean result: for kind 0 stores the consent
     * choices on success, otherwise reloads the page on the UI thread.
     */
    @Override
    public Unit invoke(Object m)
    {
        final Boolean ok = (Boolean) m;
        switch (kind)
        {
            case 0:
                // On a true result, all three preference keys are written in one edit and applied.
                // The activity's pending flag is left unchanged.
                if (ok)
                {
                    final SharedPreferences prefs = (SharedPreferences) owner;
                    final boolean[] arr = (boolean[]) data;
                    prefs
                        .edit()
                        .putBoolean(
                           "answered",
                           true)
                        .putBoolean(
                           "marketing",
                           arr[0])
                        .putBoolean(
                           "recommendations",
                           arr[1])
                        .apply();
                }
                else
                {
                    // On a false result nothing is stored, and the activity's pending flag is
                    // cleared.
                    final MainActivity main = (MainActivity) extra;
                    main.pushDialogPending = false;
                }
                return Unit.INSTANCE;
            default:
                // Any kind other than 0 is treated as a page reload, using the fields set by the
                // three-argument constructor.
                final Uri uri = (Uri) data;
                final MainActivity main = (MainActivity) extra;
                final WebView webView = (WebView) owner;
                // WebView must be used on the UI thread, so the load is posted there.
                main.runOnUiThread(
                        new PendingUrlLoadTask(main, webView, uri));
                return Unit.INSTANCE;
        }
    }
}
