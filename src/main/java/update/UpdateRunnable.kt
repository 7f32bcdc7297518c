/*
 * Runs the job's background update check off the main thread. It asks AppUpdater for a release,
 * and when the result is an UpdateRelease it posts a notification on the technical channel that
 * opens MainActivity. An interrupted thread returns without calling jobFinished; every other path
 * ends with jobFinished and no reschedule.
 */
package update

import android.app.PendingIntent
import android.app.job.JobParameters
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.webview.AppUpdater
import app.webview.UpdateRelease
import ru.calvivel.app.MainActivity
import ru.calvivel.app.R
import ru.calvivel.app.UpdateJobService
import util.IoUtils

/**
 * The job's background update check: a newer release posts a notification that opens the app.
 */
class UpdateRunnable(
    private val service: UpdateJobService,
    private val params: JobParameters,
    kind: Int,
) : Runnable {
    override fun run() {
        val release = AppUpdater.checkRelease(service)
        // A stopped job ends here; JobScheduler no longer waits for it.
        if (Thread.currentThread().isInterrupted) return
        if (release is UpdateRelease) {
            // The channel must exist before a notification names it, or the system drops the
            // notification on versions that use channels.
            IoUtils.createChannels(service)
            val builder = NotificationCompat.Builder(service, "technical")
            builder.mNotification.icon = R.drawable.ic_stat_push
            builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength("Доступна версия ${release.name}")
            builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength("Откройте приложение, чтобы обновить его.")
            builder.mContentIntent = PendingIntent.getActivity(
                service, 0, Intent(service, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
            )
            builder.setAutoCancel(true)
            // The release code is the notification id, so checking the same release again replaces
            // its notification instead of adding one.
            NotificationManagerCompat(service).notify(release.code.toInt(), builder.build())
        }
        // False tells JobScheduler not to reschedule the job.
        service.jobFinished(params, false)
    }
}
