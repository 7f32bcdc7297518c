/*
 * Sends one form-encoded POST that registers a push token and device details with the service,
 * then reports success to a callback. An instance is itself a no-argument function, so it can be
 * handed to whatever runs it, and invoking it blocks on network I/O until the request finishes or
 * times out.
 */
package app.push

import android.os.Build

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

import ru.calvivel.app.MainActivity

class RegisterRequest(
    val callback: (Boolean) -> Unit,
    val token: String,
    val installationId: String,
    val cookie: String
) : () -> Unit {

    override fun invoke() {
        // Every failure inside this block, such as a bad URL, a timeout or a refused connection,
        // becomes false, so the callback is invoked exactly once per call.
        val ok = runCatching {
            val form = listOf(
                "token" to token,
                "installation_id" to installationId,
                "platform" to "android",
                "app_version" to "1.3.3",
                "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "os_version" to Build.VERSION.RELEASE
            ).joinToString("&") {
                // Both the name and the value are percent-encoded, so a value like "Google Pixel
                // 7" is sent as Google+Pixel+7.
                URLEncoder.encode(it.first, "UTF-8") +
                    "=" +
                    URLEncoder.encode(it.second, "UTF-8")
            }

            val connection = (URL(MainActivity.serviceUrl() + "/api/mobile/push/register").openConnection() as HttpURLConnection).apply {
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
            // For a non-2xx code the error stream is read instead; it may be null, and orEmpty
            // then turns the missing body into empty text.
            val body = if (code in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }?.use { stream ->
                stream.readBytes().toString(Charsets.UTF_8)
            }.orEmpty()
            connection.disconnect()

            // Success needs both a 2xx status and a JSON body whose status field is true; a
            // non-2xx code short-circuits before parsing, and text that is not JSON yields false.
            code in 200..299 &&
                runCatching {
                    JSONObject(body).optBoolean("status", false)
                }.getOrElse { false }
        }.getOrElse { false }

        callback.invoke(ok)
    }
}
