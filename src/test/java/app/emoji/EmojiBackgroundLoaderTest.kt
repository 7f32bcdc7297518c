/*
 * Checks emoji loading in the Robolectric application, where the test expects no font provider.
 * The load must report through onFailed, never onLoaded. The worker thread that reported the
 * failure must end soon afterwards, which shows the loader shut its executor down.
 */
package app.emoji

import android.graphics.Typeface
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmojiBackgroundLoaderTest {
    @Test
    fun loadWithoutFontProviderFailsAndShutsItsExecutorDown() {
        // put blocks the worker until the test takes the pair, so the thread captured is the one
        // that reported.
        val failures = SynchronousQueue<Pair<Throwable, Thread>>()
        EmojiBackgroundLoader(RuntimeEnvironment.getApplication()).load(object : EmojiLoadCallback {
            override fun onLoaded(typeface: Typeface) = fail()
            override fun onFailed(error: Throwable) = failures.put(error to Thread.currentThread())
        })
        // poll gives null after 5 seconds without a result, and the destructuring then fails the
        // test.
        val (error, worker) = failures.poll(5, SECONDS)
        assertEquals("EmojiCompat font provider not available on this device.", error.message)
        // Not shut down, the idle worker would live 15 seconds more.
        worker.join(5_000)
        assertFalse(worker.isAlive)
    }
}
