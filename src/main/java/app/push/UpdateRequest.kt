/*
 * Posts one of two form-encoded requests to the push service, chosen by the constructor that built
 * the instance: an unregister call whose body is sent exactly as given, or a preferences update
 * built from name/value pairs. Both branches share the cookie, the same headers, 10-second
 * timeouts and one result rule: true only for a 2xx status with a JSON body whose status field is
 * true, and false for any thrown exception. An instance is a no-argument function that blocks on
 * network I/O and calls its callback exactly once with that result.
 */
package app.push

import app.webview.LogoutAction

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

import ru.calvivel.app.MainActivity

class UpdateRequest : () -> Unit {
    /**
     * Selects mode 0; the body is written unchanged, so it must already be URL-encoded form text.
     */
    constructor(callback: LogoutAction, cookie: String, body: String) {
        this.mode = 0
        this.callback = callback
        this.cookie = cookie
        this.payload = body
    }

    /**
     * Selects mode 1; each pair becomes one name=value field, in list order.
     */
    constructor(callback: (Boolean) -> Unit, values: List<Pair<String, String>>, cookie: String) {
        this.mode = 1
        this.callback = callback
        this.payload = values
        this.cookie = cookie
    }

    // 0 sends the unregister request, 1 sends the notification preferences
    val mode: Int
    val callback: (Boolean) -> Unit
    val cookie: String

    // The request body for mode 0, the list of form values for mode 1
    val payload: Any

    override fun invoke() {
        // Only 0 selects unregister; any other value takes the preferences branch, and the
        // constructors set only 0 or 1.
        if (mode == 0) {
            // This cast matches what the mode-0 constructor stores in payload.
            val body = payload as String
            val ok = runCatching {
                val connection = (URL(MainActivity.serviceUrl() + "/api/mobile/push/unregister").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 10000
                    readTimeout = 10000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    setRequestProperty("Cookie", cookie)
                    setRequestProperty("X-Calvivel-App", "android")
                    setRequestProperty("X-Requested-With", "XMLHttpRequest")
                    setRequestProperty("User-Agent", "ExampleAndroid/1.3.3")
                }

                connection.outputStream.use { stream ->
                    stream.write(body.toByteArray(Charsets.UTF_8))
                }

                val code = connection.responseCode
                val response = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }?.use { stream ->
                    stream.readBytes().toString(Charsets.UTF_8)
                }.orEmpty()
                // The connection is released only after the response has been read in full.
                connection.disconnect()

                code in 200..299 &&
                    runCatching {
                        JSONObject(response).optBoolean("status", false)
                    }.getOrElse { false }
            }.getOrElse { false }

            callback.invoke(ok)
        } else {
            // The unchecked cast relies on mode 1 being set only by the constructor that stores a
            // List of String pairs.
            @Suppress("UNCHECKED_CAST")
            val values = payload as List<Pair<String, String>>
            val ok = runCatching {
                // Example: pairs ("news","1") and ("topic","a b") become news=1&topic=a+b, because
                // URLEncoder encodes a space as a plus sign.
                val form = values.joinToString("&") {
                    URLEncoder.encode(it.first, "UTF-8") +
                        "=" +
                        URLEncoder.encode(it.second, "UTF-8")
                }

                val connection = (URL(MainActivity.serviceUrl() + "/api/mobile/push/preferences").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 10000
                    readTimeout = 10000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    setRequestProperty("Cookie", cookie)
                    setRequestProperty("X-Calvivel-App", "android")
                    setRequestProperty("X-Requested-With", "XMLHttpRequest")
                    setRequestProperty("User-Agent", "ExampleAndroid/1.3.3")
                }

                connection.outputStream.use { stream ->
                    stream.write(form.toByteArray(Charsets.UTF_8))
                }

                val code = connection.responseCode
                val body = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }?.use { stream ->
                    stream.readBytes().toString(Charsets.UTF_8)
                }.orEmpty()
                connection.disconnect()

                // A non-2xx status short-circuits to false without parsing, as in the unregister
                // branch.
                code in 200..299 &&
                    runCatching {
                        JSONObject(body).optBoolean("status", false)
                    }.getOrElse { false }
            }.getOrElse { false }

            callback.invoke(ok)
        }
    }
}
