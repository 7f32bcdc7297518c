/*
 * A Runnable that either shows an update dialog or hands a downloaded APK to the system package
 * installer. Any kind other than 1 records the file on the activity and offers install or forget.
 * Choosing install reruns the task with kind 1. Kind 1 asks for the install-apps permission if it
 * is missing, and otherwise writes the APK into an installer session and commits it.
 */
package app.tasks

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInstaller
import app.dialogs.DialogBuilder
import app.webview.UnknownSourcesClickListener
import app.webview.UpdateDialogClickListener
import java.io.File
import ru.calvivel.app.MainActivity

/**
 * Kind 1 installs the verified APK; any other kind offers a pending APK again: install or forget.
 */
class ActivityFileTask(
    private val activity: MainActivity,
    private val apk: File,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // A finishing or destroyed activity can no longer show a dialog, so the task does nothing
        // then.
        if (activity.isFinishing || activity.isDestroyed) return
        val builder = DialogBuilder(activity)
        val params = builder.params
        if (kind != 1) {
            // Keeps the file reachable from the activity while the offer is open.
            activity.pendingUpdateFile = apk
            params.title = "Обновление скачано"
            params.message = "Установить скачанную версию приложения?"
            params.positiveText = "Установить"
            // The click reruns this task synchronously with kind 1, which then takes the
            // permission or install path.
            params.positiveListener = DialogInterface.OnClickListener { _, _ -> ActivityFileTask(activity, apk, 1).run() }
            params.secondaryText = "Забыть"
            params.secondaryListener = UpdateDialogClickListener(
                activity.getSharedPreferences("calvivel_app_updates", Context.MODE_PRIVATE), activity
            )
        } else if (!activity.packageManager.canRequestPackageInstalls()) {
            params.title = "Разрешите установку"
            params.message = "Чтобы установить обновление, разрешите приложению устанавливать приложения."
            params.positiveText = "Открыть настройки"
            params.positiveListener = UnknownSourcesClickListener(activity)
        } else {
            // The system installer takes the APK through a session; its answer comes back to MainActivity,
            // which opens the confirm screen it asks for.
            val installer = activity.packageManager.packageInstaller
            // A full-install session; the APK is streamed in whole under its own file name, with
            // its length as the size.
            val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
            installer.openSession(sessionId).use { session ->
                session.openWrite(apk.name, 0, apk.length()).use { output ->
                    apk.inputStream().use { it.copyTo(output) }
                }
                // The session id as request code keeps each session's PendingIntent distinct.
                // FLAG_MUTABLE lets the installer add its status extras, which onNewIntent reads.
                val intent = PendingIntent.getActivity(
                    activity, sessionId, Intent(activity, MainActivity::class.java), PendingIntent.FLAG_MUTABLE
                )
                session.commit(intent.intentSender)
            }
            // The install path shows no dialog, so it returns before show.
            return
        }
        builder.create().show()
    }
}
