package app.emoji

import android.content.Context
import app.webview.EmojiFontLoadTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Loads the emoji font off the main thread.
 */
class EmojiBackgroundLoader(val context: Context) {
    /**
     * Each load gets its own single-thread executor, which the load shuts down when it ends.
     */
    fun load(callback: EmojiLoadCallback) {
        // No core thread: an idle worker ends after 15 seconds even if the executor is never shut down.
        val executor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque())
        executor.execute(EmojiFontLoadTask(this, callback, executor))
    }
}
