/*
 * Checks ExecutorDispatcher's handling of its executor. Wrapping a ScheduledThreadPoolExecutor
 * turns on removeOnCancelPolicy, and dispatchers over the same executor are equal. close shuts the
 * pool down and leaves a plain Executor alone. The test also checks BaseKeyWrapper and
 * ElementKeyCaster.
 */
package app.coroutines

import app.context.ContextElement
import app.context.ContextKey
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.junit.Assert.*
import org.junit.Test

class ExecutorDispatcherTest {
    @Test
    fun dispatcherKeyWrapperAndCaster() {
        val pool = ScheduledThreadPoolExecutor(1)
        val plain = Executor { it.run() }
        val dispatcher = ExecutorDispatcher(pool)
        assertTrue(pool.removeOnCancelPolicy)
        assertEquals(dispatcher, ExecutorDispatcher(pool))
        assertNotEquals(dispatcher, ExecutorDispatcher(plain))
        ExecutorDispatcher(plain).close() // nothing to shut down
        dispatcher.close()
        assertTrue(pool.isShutdown)

        val key = object : ContextKey {}
        // Wrapping a wrapper still gives the innermost key as baseKey.
        assertSame(key, BaseKeyWrapper(BaseKeyWrapper(key, ElementKeyCaster.instance)) { it }.baseKey)
        assertSame(dispatcher, ElementKeyCaster.instance(dispatcher))
        // The caster returns the dispatcher itself, and null for an element that is not one.
        assertNull(ElementKeyCaster.instance(object : ContextElement {}))
    }
}
