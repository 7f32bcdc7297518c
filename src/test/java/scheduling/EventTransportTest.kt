/*
 * Tests EventScheduler together with an EventStore on a Robolectric database. The executor runs
 * work inline, the backend lookup is a map, and uploads and callback results go into lists, so
 * each test can read back what schedule did as soon as it returns. The four tests cover an
 * unregistered or mistyped backend, storing events and reading them back, the cache-full drop, and
 * how client metrics sum drops. Every store made through store() is closed after each test.
 */
package scheduling

import android.database.DatabaseUtils
import app.backends.EventDecorator
import app.callbacks.EventCallback
import builder.EventBuilder
import encoding.PayloadEncoding
import events.Destination
import events.EncodedPayload
import events.Event
import java.util.concurrent.Executor
import java.util.function.Supplier
import java.util.logging.Handler
import java.util.logging.LogRecord
import metrics.DropReason
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import priority.Priority
import store.EventStore
import store.StoreConfig

@RunWith(RobolectricTestRunner::class)
class EventTransportTest {
    /**
     * Clock that the stores read through a lambda, so a test moves time by assigning to it; it
     * starts at 1000.
     */
    private var now = 1_000L
    /**
     * Each upload the scheduler asks for, as destination, attempt number and force flag.
     */
    private val uploads = mutableListOf<Triple<Destination, Int, Boolean>>()
    private val destination = Destination("cct", byteArrayOf(1, 2), Priority.HIGHEST)
    /**
     * Each result handed to the callback: the stored cases give null, the failing ones their
     * exception.
     */
    private val told = mutableListOf<Exception?>()
    private val callback = EventCallback { told.add(it) }

    // The backend adds one metadata entry to every event it decorates.
    private val backend = EventDecorator { e ->
        Event(e.transportName, e.eventMillis, e.uptimeMillis, e.payload, e.code, HashMap(e.metadata + ("sdk" to "35")))
    }

    private val stores = mutableListOf<EventStore>()

    /**
     * The store gets now through a lambda rather than a value, so later changes to now reach it.
     * The supplier fixes the app name "app", which the metrics test expects.
     */
    private fun store(config: StoreConfig) =
        EventStore(RuntimeEnvironment.getApplication(), config, { now }, Supplier { "app" }).also { stores.add(it) }

    @After
    fun closeStores() = stores.forEach { it.close() }

    /**
     * The executor runs each task at once on the calling thread, so schedule's work is done when
     * it returns. The backend lookup gives null for any name not in the map.
     */
    private fun scheduler(store: EventStore, backends: Map<String, Any>) = EventScheduler(
        Executor { it.run() },
        { backends[it] },
        { d, attempt, force -> uploads.add(Triple(d, attempt, force)) },
        store,
    )

    /**
     * Every event gets eventMillis 5, uptimeMillis 6 and json encoding; the metadata is copied
     * into a new HashMap.
     */
    private fun event(name: String, payload: ByteArray, code: Int? = null, metadata: Map<String, String> = emptyMap()) =
        EventBuilder().apply {
            transportName = name
            eventMillis = 5
            uptimeMillis = 6
            this.payload = EncodedPayload(PayloadEncoding("json"), payload)
            this.code = code
            this.metadata = HashMap(metadata)
        }.build()

    /**
     * Counts the rows of one table in the store's own database.
     */
    private fun count(store: EventStore, table: String) = DatabaseUtils.queryNumEntries(store.database, table)

    @Test
    fun unknownOrWrongBackendIsLoggedAndToldAndNothingStored() {
        val store = store(StoreConfig.DEFAULT)
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // The logger is shared through the companion, so the handler is removed in finally to keep
        // it out of other tests.
        EventScheduler.logger.addHandler(handler)
        try {
            scheduler(store, emptyMap()).schedule(destination, event("t", byteArrayOf(1)), callback)
            scheduler(store, mapOf("cct" to Any())).schedule(destination, event("t", byteArrayOf(1)), callback)
        } finally {
            EventScheduler.logger.removeHandler(handler)
        }
        assertEquals("Transport backend 'cct' is not registered", logged[0])
        assertEquals(listOf(IllegalArgumentException::class, ClassCastException::class), told.map { it!!::class })
        // The first exception handed to the callback carries the same text that was logged.
        assertEquals(logged[0], told[0]!!.message)
        assertEquals(0L, count(store, "events"))
        assertEquals(0, uploads.size)
    }

    @Test
    fun knownBackendStoresDecoratedEventsAndLoadBatchReadsThemBack() {
        // The second argument, 4, is the chunk size used to split payloads.
        val store = store(StoreConfig(StoreConfig.DEFAULT.maxStorageBytes, 4))
        val scheduler = scheduler(store, mapOf("cct" to backend))
        scheduler.schedule(destination, event("inline", "abc".toByteArray(), 7, mapOf("k" to "v")), callback)
        scheduler.schedule(destination, event("chunked", "0123456789".toByteArray()), callback)

        // One context row for both events, chunks of 4 + 4 + 2 bytes, and one upload per event.
        assertEquals(1L, count(store, "transport_contexts"))
        assertEquals(3L, count(store, "event_payloads"))
        // Metadata rows are per key: two for the inline event (k plus the backend's sdk) and one
        // for the chunked event.
        assertEquals(3L, count(store, "event_metadata"))
        assertEquals(List(2) { Triple(destination, 1, false) }, uploads)
        assertEquals(listOf(null, null), told)

        val batch = store.loadBatch(destination)
        // The batch keeps scheduling order, and the chunked payload is joined back into its full
        // ten bytes.
        assertEquals(listOf("inline", "chunked"), batch.map { it.event.transportName })
        assertArrayEquals("abc".toByteArray(), batch[0].event.payload.bytes)
        assertArrayEquals("0123456789".toByteArray(), batch[1].event.payload.bytes)
        assertEquals(listOf("json", "json"), batch.map { it.event.payload.encoding.name })
        assertEquals(listOf(7, null), batch.map { it.event.code })
        assertEquals(listOf(mapOf("k" to "v", "sdk" to "35"), mapOf("sdk" to "35")), batch.map { it.event.metadata })
        assertEquals(listOf(5L, 6L), listOf(batch[1].event.eventMillis, batch[1].event.uptimeMillis))
        // This checks identity, not equality: loadBatch must give back the very Destination object
        // that was scheduled.
        assertTrue(batch.all { it.destination === destination })
    }

    @Test
    fun fullStorageRecordsCacheFullInsteadOfStoring() {
        // A limit of 1 byte is smaller than any database, so the first event is dropped instead of
        // stored.
        val store = store(StoreConfig(1, 4))
        scheduler(store, mapOf("cct" to backend))
            .schedule(destination, event("t", byteArrayOf(1)), callback)

        assertEquals(0L, count(store, "events"))
        val drops = store.loadClientMetrics().sources.single()
        assertEquals("t", drops.transportName)
        // One drop with count 1 and reason CACHE_FULL is recorded under the event's transport
        // name.
        assertEquals(listOf(1L to DropReason.CACHE_FULL), drops.drops.map { it.count to it.reason })
    }

    @Test
    fun clientMetricsGroupDropsByTransportWithWindowAndStorage() {
        val store = store(StoreConfig(1 shl 30, 4))
        // Drops with the same transport and reason are summed: the two SERVER_ERROR records for a
        // give 2 + 3 = 5.
        store.recordDrop(2, DropReason.SERVER_ERROR, "a")
        store.recordDrop(3, DropReason.SERVER_ERROR, "a")
        store.recordDrop(1, DropReason.MESSAGE_TOO_OLD, "b")
        // The test expects this raw row to read back for a as count 4 with REASON_UNKNOWN.
        store.database.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", arrayOf<Any>("a", 9, 4))
        // The window is expected to run from the clock's 1000 before this change to 9000 at load
        // time.
        now = 9_000L

        val metrics = store.loadClientMetrics()
        val drops = metrics.sources.associate { s -> s.transportName to s.drops.map { it.count to it.reason }.toSet() }
        assertEquals(
            mapOf(
                "a" to setOf(5L to DropReason.SERVER_ERROR, 4L to DropReason.REASON_UNKNOWN),
                "b" to setOf(1L to DropReason.MESSAGE_TOO_OLD),
            ),
            drops,
        )
        assertEquals(1_000L to 9_000L, metrics.window.startMillis to metrics.window.endMillis)
        // Current storage is the database size, page count times page size.
        val size = DatabaseUtils.longForQuery(store.database, "PRAGMA page_count", null) *
            DatabaseUtils.longForQuery(store.database, "PRAGMA page_size", null)
        val storage = metrics.global.storage
        assertEquals(size to StoreConfig.DEFAULT.maxStorageBytes, storage.currentBytes to storage.maxBytes)
        assertTrue(size > 0)
        assertEquals("app", metrics.appName)
    }
}
