/*
 * Checks the service for a newer release, tests a downloaded archive's signers against the
 * installed app's, and shows the dialog that offers a release. checkRelease blocks on the network,
 * so callers run it on a worker thread. Its result is the release, null or a Failure, and the
 * caller has to branch on its type. promptToInstallUpdate passes an accepted release to
 * UpdateDialogClickListener with kind 2.
 */
package app.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.alert.DialogParams
import app.dialogs.DialogBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import result.Failure
import ru.calvivel.app.MainActivity

object AppUpdater {
    /** Set while an update download runs; UpdateDownloadTask clears it. */
    @JvmField
    val downloadInProgress = AtomicBoolean(false)

    /**
     * Blocks on network I/O: the release newer than the installed version, null when none is newer,
     * or a Failure on any error.
     */
    fun checkRelease(context: Context): Any? = try {
        // Both time-outs are 10 seconds; passing either throws, and the catch below turns that
        // into a Failure.
        val connection = URL(MainActivity.serviceUrl() + "/api/mobile/app/release").openConnection() as HttpURLConnection
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        val json = try {
            // Any status but 200, redirects included, throws; a 404 becomes Failure("HTTP 404").
            // The finally disconnects on every path.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${connection.responseCode}")
            JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
        } finally {
            connection.disconnect()
        }
        // A missing or mistyped required key throws JSONException and so gives a Failure.
        // changelog is optional and is empty when absent.
        val release = UpdateRelease(
            json.getString("version_name"), json.getString("url"), json.getString("sha256"),
            json.optString("changelog"), json.getLong("version_code"),
        )
        val installed = context.packageManager.getPackageInfo(context.packageName, 0)
        // Only a strictly higher code counts. A server code of 42 against an installed 41 returns
        // the release; 41 or 40 returns null.
        if (release.code > installed.longVersionCode) release else null
    } catch (e: Exception) {
        Failure(e)
    }

    /** Whether the archive is signed by a certificate of the installed app. */
    fun hasTrustedSignature(context: Context, archive: PackageInfo): Boolean {
        // The flag matches what signers reads: signing certificates from API 28 on, the legacy
        // signatures before that.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
        else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val installed = signers(context.packageManager.getPackageInfo(context.packageName, flags))
        // A single shared signer is enough. An archive with no signers never matches, and
        // Signature equality compares the encoded bytes.
        return signers(archive).any { it in installed }
    }

    @Suppress("DEPRECATION")
    private fun signers(info: PackageInfo) =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.signingInfo?.apkContentsSigners else info.signatures)
            .orEmpty()
}

fun promptToInstallUpdate(activity: MainActivity, release: UpdateRelease) {
    val builder = DialogBuilder(activity)
    val params: DialogParams = builder.params
    params.title = "Доступна версия ${release.name}"
    // Surrounding whitespace is trimmed; an empty changelog leaves the message empty.
    params.message = release.changelog.trim()
    params.positiveText = "Скачать"
    params.positiveListener = UpdateDialogClickListener(activity, release, 2)
    // The second button has no listener, so it only closes the dialog.
    params.secondaryText = "Позже"
    builder.create().show()
}
