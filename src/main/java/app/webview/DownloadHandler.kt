/*
 * Handles WebView download requests. Non-HTTP(S) links are refused with a toast. APK links on the
 * app's own host are turned into an in-app update check. Everything else is queued in the system
 * DownloadManager with the page's user agent and cookies. Any exception along the way shows a
 * failure toast instead.
 */
package app.webview

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast

import ru.calvivel.app.MainActivity

class DownloadHandler(private val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        try {
            val uri = Uri.parse(url)
            // Only http and https can be fetched by DownloadManager. Other schemes stop here with
            // a hint to open the page in a browser.
            if (uri.scheme !in setOf("https", "http")) {
                Toast.makeText(
                    activity,
                    "Этот файл нельзя скачать напрямую. Откройте исходную страницу в браузере.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            // An APK either matches by file extension (case-insensitive) or by MIME type. It is
            // not downloaded. The about screen opens and the update check runs with an immediate
            // prompt.
            if (MainActivity.isAppHost(uri) &&
                (uri.path.orEmpty().endsWith(".apk", ignoreCase = true) ||
                    mimeType == "application/vnd.android.package-archive")
            ) {
                activity.hideLoadingState()
                activity.showAbout()
                activity.checkForUpdates(manual = true, immediatePrompt = true)
                return
            }
            // The file name comes from `guessFileName`, which uses the URL, Content-Disposition
            // and MIME type. The file goes to the public Downloads folder, with a notification
            // that stays after completion.
            val request = DownloadManager.Request(uri)
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimeType)
                )
            // The user agent and cookies are copied so the download is made with the same session
            // the WebView has. Blank values are skipped instead of sending empty headers.
            userAgent?.takeIf { it.isNotBlank() }?.let { request.addRequestHeader("User-Agent", it) }
            CookieManager.getInstance().getCookie(url)?.takeIf { it.isNotBlank() }?.let {
                request.addRequestHeader("Cookie", it)
            }
            activity.getSystemService(DownloadManager::class.java).enqueue(request)
            // The page's loading indicators are cleared because the navigation turned into a
            // download and will not finish loading.
            activity.hideLoadingState()
            activity.binding.refreshContainer.isRefreshing = false
            Toast.makeText(activity, "Скачивание началось. Файл появится в загрузках.", Toast.LENGTH_LONG).show()
        } catch (error: Exception) {
            Toast.makeText(
                activity,
                "Не удалось начать скачивание. Проверьте доступность загрузок на устройстве.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
