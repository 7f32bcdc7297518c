/*
 * Downloads an update APK on a background thread, verifies it and passes it to ActivityFileTask
 * with index 1 on the UI thread. The body streams into a partial file while being hashed. It must
 * then pass checks on size, SHA-256, package name, version code and signature. Only after that is
 * it renamed and recorded in preferences. Any failure posts ActivityTask with index 0 instead, and
 * the shared in-progress flag is cleared at the end either way.
 */
package app.webview

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.tasks.ActivityFileTask
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import ru.calvivel.app.MainActivity

class UpdateDownloadTask(
    private val context: Context,
    private val release: UpdateRelease,
    private val activityReference: WeakReference<MainActivity>,
) : Runnable {
    override fun run() {
        val inProgress = AppUpdater.downloadInProgress
        try {
            val updatesDir = File(context.cacheDir, "updates").apply { mkdirs() }
            val apk = File(updatesDir, "Update-${release.code}.apk")
            val partial = File(updatesDir, "Update-${release.code}-partial.apk")
            val connection = URL(release.url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Redirects are not followed, so a 3xx response fails the HTTP_OK check below.
            connection.instanceFollowRedirects = false
            try {
                // A declared length above 100 MiB is rejected here. An unknown length of -1 passes
                // and is capped during the copy instead.
                if (connection.responseCode != HttpURLConnection.HTTP_OK ||
                    connection.contentLengthLong > 100 * 1024 * 1024
                ) {
                    throw IllegalStateException("Файл обновления недоступен")
                }
                val digest = MessageDigest.getInstance("SHA-256")
                var total = 0L
                connection.inputStream.use { input ->
                    FileOutputStream(partial).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            total += read
                            // The running total enforces the same 100 MiB cap when the server sent
                            // no length or an understated one.
                            if (total > 100 * 1024 * 1024) throw IllegalStateException("Файл слишком велик")
                            digest.update(buffer, 0, read)
                            output.write(buffer, 0, read)
                        }
                    }
                }
                // Each digest byte becomes two lowercase hex digits, giving 64 characters that are
                // compared with release.sha256 exactly, case included.
                val hash = digest.digest().joinToString("") { "%02x".format(it) }
                if (total == 0L || hash != release.sha256) throw IllegalStateException("Контрольная сумма не совпала")
                // The downloaded APK must match this app's package, the announced version and the signature.
                val packageInfo = context.packageManager.getPackageArchiveInfo(
                    partial.path,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
                    else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES,
                ) ?: throw IllegalStateException("Неверный пакет приложения")
                if (packageInfo.packageName != context.packageName) throw IllegalStateException("Неверный пакет приложения")
                val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
                if (version != release.code) throw IllegalStateException("Неверная версия APK")
                if (!AppUpdater.hasTrustedSignature(context, packageInfo)) throw IllegalStateException("Неверная подпись APK")
                // The rename comes only after every check passes. After a successful rename the
                // partial file no longer exists, so the delete in the finally block only removes
                // leftovers from a failed attempt.
                if (!partial.renameTo(apk)) throw IllegalStateException("Не удалось сохранить APK")
                context.getSharedPreferences("calvivel_app_updates", Context.MODE_PRIVATE).edit()
                    .putString("pending_apk", apk.name)
                    .putString("pending_sha", release.sha256)
                    .commit()
                // The activity is held weakly. If it has been collected, the APK stays saved and
                // recorded, but no UI step follows.
                activityReference.get()?.let { activity ->
                    activity.runOnUiThread(ActivityFileTask(activity, apk, 1))
                }
            } finally {
                connection.disconnect()
                partial.delete()
            }
        } catch (_: Exception) {
            activityReference.get()?.let { activity ->
                activity.runOnUiThread(ActivityTask(activity, 0))
            }
        } finally {
            // This runs after both success and failure, so the shared flag never stays set once
            // the task ends.
            inProgress.set(false)
        }
    }
}
