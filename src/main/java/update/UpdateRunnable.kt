package update

import android.app.PendingIntent
import android.app.job.JobParameters
import android.content.Intent
import app.webview.AppUpdater
import app.webview.UpdateRelease
import ru.calvivel.app.MainActivity
import ru.calvivel.app.R
import ru.calvivel.app.UpdateJobService
import util.IoUtils
import z.l_2
import z.t_2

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
            IoUtils.createChannels(service)
            val builder = l_2(service, "technical")
            builder.s.icon = R.drawable.ic_stat_push
            builder.e = l_2.b("Доступна версия ${release.name}")
            builder.f = l_2.b("Откройте приложение, чтобы обновить его.")
            builder.g = PendingIntent.getActivity(
                service, 0, Intent(service, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
            )
            builder.c(true)
            t_2(service).a(release.code.toInt(), builder.a())
        }
        service.jobFinished(params, false)
    }
}
