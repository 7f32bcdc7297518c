/*
 * Publishes the outcome of an update check on the about screen. A `result.Failure` becomes a
 * failed status with no release. Anything else is taken as a nullable release and stored in
 * `updateState`. For a check the user did not start, a found release also triggers the install
 * prompt, limited by the prompted version and time saved in shared preferences.
 */
package app.webview

import android.content.Context
import android.text.format.DateUtils
import android.view.View

import androidx.lifecycle.Lifecycle

import ru.calvivel.app.MainActivity

class UpdateStatusRunnable(
    private val activity: MainActivity,
    private val updateInfo: Any?,
    private val force: Boolean
) : Runnable {
    override fun run() {
        // Reset before the lifecycle check so a finished activity does not keep reporting a check
        // in progress.
        activity.checkingUpdates = false
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Read, then reset, so only the check that set `showingUpdateStatus` counts as
            // interactive.
            val interactiveCheck = activity.showingUpdateStatus
            activity.showingUpdateStatus = false
            val ui = activity.binding.about
            ui.updateProgress.visibility = View.GONE
            ui.updateButton.isEnabled = true
            // A Failure result is a failed check. The stored release then becomes null, so the button
            // offers a new check.
            val failed = updateInfo is result.Failure
            val release = (if (failed) null else updateInfo) as UpdateRelease?
            activity.updateState = release
            ui.updateButton.text =
                if (release == null) "Проверить обновления" else "Обновить до ${release.name}"
            ui.updateStatus.text = when {
                failed -> "Не удалось проверить обновления. Проверьте соединение и попробуйте ещё раз."
                release == null -> "Установлена актуальная версия приложения."
                else -> "Доступна версия ${release.name}\n\n${release.changelog.trim()}"
            }
            // Automatic prompts need a non-interactive check, a found release, a hidden about
            // screen, and an activity that is at least STARTED.
            if (!interactiveCheck && release != null &&
                !activity.aboutVisible &&
                activity.lifecycle.currentState >= Lifecycle.State.STARTED
            ) {
                val prefs = activity.getSharedPreferences("calvivel_app_updates", Context.MODE_PRIVATE)
                val lastVersion = prefs.getLong("prompted_code", 0)
                val lastPromptAt = prefs.getLong("prompted_at", 0)
                val now = System.currentTimeMillis()
                // The same version is offered again at most once a day
                if (force || lastVersion != release.code || now - lastPromptAt >= DateUtils.DAY_IN_MILLIS) {
                    // Saved before prompting so that repeated runs within the day are suppressed.
                    prefs.edit().putLong("prompted_code", release.code).putLong("prompted_at", now).apply()
                    promptToInstallUpdate(activity, release)
                }
            }
        }
    }
}
