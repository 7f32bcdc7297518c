/*
 * Looks up a ScheduledThreadPoolExecutor setter by reflection when this object is first used. Any
 * lookup error, a missing method included, leaves the value null.
 */
package app.reflection

import java.lang.reflect.Method
import java.util.concurrent.ScheduledThreadPoolExecutor

object ExecutorMethods {
    /**
     * ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean), or null where it can't be found.
     */
    val removeOnCancelSetter: Method? = try {
        ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.javaPrimitiveType)
    } catch (e: Throwable) {
        null
    }
}
