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
     * Each load runs on its own single-thread executor, which is shut down when the load ends; with
     * no core thread, an idle worker ends after 15 seconds anyway.
     */
    fun load(callback: EmojiLoadCallback) {
        val executor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque())
        executor.execute(EmojiFontLoadTask(this, callback, executor))
    }
}
