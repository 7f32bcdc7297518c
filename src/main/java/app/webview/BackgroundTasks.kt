/*
 * Holds three Runnable tasks. The first loads a pending URL into a WebView if the activity is
 * still alive. The second points an EmojiCompat font metadata loader at a given executor and
 * starts loading on it. The third looks up the event's transport backend, decorates the event and
 * runs it through the scheduler's guard. The last two report failures to their callbacks rather
 * than throwing.
 */
package app.webview

import android.net.Uri
import android.webkit.WebView
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import app.backends.EventDecorator
import app.callbacks.EventCallback
import app.emoji.EmojiBackgroundLoader
import app.emoji.EmojiLoadCallback
import app.support.SupportUtils
import events.Destination
import events.Event
import java.util.concurrent.ThreadPoolExecutor
import ru.calvivel.app.MainActivity
import scheduling.EventScheduler

class PendingUrlLoadTask(
    private val activity: MainActivity,
    private val webView: WebView,
    private val uri: Uri,
) : Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            // The flag is set only when the activity is still alive, so a finished activity
            // neither loads the URL nor marks it loaded.
            activity.pendingUrlLoaded = true
            webView.loadUrl(uri.toString())
        }
    }
}

class EmojiFontLoadTask(
    private val loader: EmojiBackgroundLoader,
    private val callback: EmojiLoadCallback,
    private val executor: ThreadPoolExecutor,
) : Runnable {
    override fun run() {
        try {
            val config = SupportUtils.createFontConfig(loader.context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            val metadataLoader = config.loader as FontRequestEmojiCompatConfig.FontRequestMetadataLoader
            // The executor field is replaced under the loader's own lock, so the loader runs its
            // work on the supplied executor.
            synchronized(metadataLoader.mLock) {
                metadataLoader.mExecutor = executor
            }
            config.loader.load(EmojiCompat.MetadataRepoLoaderCallback(callback, executor))
        } catch (e: Throwable) {
            callback.onFailed(e)
            // On failure the executor is shut down, since no load will run on it.
            executor.shutdown()
        }
    }
}

class EventScheduleTask(
    private val scheduler: EventScheduler,
    private val target: Destination,
    private val callback: EventCallback,
    private val event: Event,
) : Runnable {
    override fun run() {
        val backendName = target.backendName
        val logger = EventScheduler.logger
        try {
            val backend = scheduler.backendRegistry.get(backendName)
            if (backend == null) {
                val message = "Transport backend '$backendName' is not registered"
                logger.warning(message)
                callback.onSchedule(IllegalArgumentException(message))
            } else {
                // A backend that is not an EventDecorator fails this cast, and the failure is
                // logged and reported below.
                val decorated = (backend as EventDecorator).decorate(event)
                // The decorated event is wrapped in a LogoutAction with argument 2 and run through
                // the guard. Success is then reported to the callback with a null error.
                val task = LogoutAction(scheduler, target, decorated, 2)
                scheduler.guard.runGuarded(task)
                callback.onSchedule(null)
            }
        } catch (e: Exception) {
            // Exceptions are logged and handed to the callback, not rethrown to the caller.
            logger.warning("Error scheduling event " + e.message)
            callback.onSchedule(e)
        }
    }
}
