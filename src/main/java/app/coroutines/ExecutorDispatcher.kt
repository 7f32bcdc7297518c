/*
 * Adapts an Executor as a closeable BaseDispatcher. On construction, a ScheduledThreadPoolExecutor
 * gets a reflected setter invoked with true, and any failure there is ignored. Closing shuts the
 * executor down only when it is an ExecutorService. Equality and hashing both use the executor's
 * identity.
 */
package app.coroutines

import app.reflection.ExecutorMethods
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class ExecutorDispatcher(val executor: Executor) : BaseDispatcher(), Closeable {
    init {
        try {
            (executor as? ScheduledThreadPoolExecutor)?.let {
                ExecutorMethods.removeOnCancelSetter?.invoke(
                    it,
                    true
                )
            }
        } catch (e: Throwable) {
            // Best effort; a failure here is ignored.
        }
    }
    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }
    override fun equals(other: Any?): Boolean =
            other is ExecutorDispatcher && other.executor === executor
    override fun hashCode() = System.identityHashCode(executor)
    override fun toString() = executor.toString()
}
