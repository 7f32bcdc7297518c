package app.connectivity

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL

/**
 * Connectivity probe.
 */
object ConnectivityProbe {
    /**
     * Off the main thread, asks whether [url] answers: any HTTP answer means online, an error or a
     * time-out offline. The callback runs on that thread.
     */
    @JvmStatic
    fun check(context: Context, url: String, callback: (Boolean) -> Any) {
        Thread {
            val online = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.instanceFollowRedirects = false
                try {
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            }.isSuccess
            callback(online)
        }.start()
    }
}
