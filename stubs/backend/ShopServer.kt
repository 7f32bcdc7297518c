// Stand-in for the shop's server (the service setting points at it): push register, unregister and
// preferences, the release info of the APK file it serves, the APK itself, and "/" for the
// connectivity probe. JDK HTTP server on the loopback address; answers {"status": true|false}.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class ShopServer(
    private val apk: File? = null,
    private val versionCode: Long = 0,
    private val versionName: String = "",
    private val changelog: String = "",
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Registered push tokens by installation id. */
    val tokens = ConcurrentHashMap<String, String>()

    /** The push choices by session cookie. */
    val choices = ConcurrentHashMap<String, Map<String, String>>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { answer(it, 200, "ok") }
        server.createContext("/api/mobile/push/register") { exchange ->
            val form = form(exchange)
            val token = form["token"].orEmpty()
            val installationId = form["installation_id"].orEmpty()
            val ok = token.isNotEmpty() && installationId.isNotEmpty() && cookie(exchange).isNotEmpty()
            if (ok) tokens[installationId] = token
            status(exchange, ok)
        }
        server.createContext("/api/mobile/push/unregister") { exchange ->
            val form = form(exchange)
            status(exchange, tokens.remove(form["installation_id"].orEmpty(), form["token"].orEmpty()))
        }
        server.createContext("/api/mobile/push/preferences") { exchange ->
            val form = form(exchange)
            val ok = cookie(exchange).isNotEmpty() && form["token"].orEmpty().isNotEmpty()
            if (ok) choices[cookie(exchange)] = form
            status(exchange, ok)
        }
        server.createContext("/api/mobile/app/release") { exchange ->
            if (apk == null) return@createContext answer(exchange, 404, "")
            val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
            val release = JSONObject()
                .put("version_code", versionCode)
                .put("version_name", versionName)
                .put("url", "$url/api/mobile/app/${apk.name}")
                .put("sha256", sha256)
                .put("changelog", changelog)
            answer(exchange, 200, release.toString())
        }
        server.createContext("/api/mobile/app/") { exchange ->
            if (apk == null || exchange.requestURI.path != "/api/mobile/app/${apk.name}") return@createContext answer(exchange, 404, "")
            exchange.sendResponseHeaders(200, apk.length())
            exchange.responseBody.use { out -> apk.inputStream().use { it.copyTo(out) } }
        }
        server.start()
    }

    private fun cookie(exchange: HttpExchange) = exchange.requestHeaders.getFirst("Cookie").orEmpty()

    private fun form(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            .split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun status(exchange: HttpExchange, ok: Boolean) =
        answer(exchange, if (ok) 200 else 400, JSONObject().put("status", ok).toString())

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
