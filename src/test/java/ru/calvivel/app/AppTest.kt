/*
 * Base class for the app's Robolectric tests. serve() starts a ShopServer and publishes its
 * address through the service.url system property, and start() drives MainActivity through its
 * full lifecycle. waitUntil() pumps the main looper while background work completes. stopServer
 * runs after every test, closing the server and resetting service.url and app.url so that no
 * address leaks into the next test.
 */
package ru.calvivel.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import backend.ShopServer
import java.io.File
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does and runs the backend stand-in for a test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Holds the server last started by serve() and is closed after each test. It is null when a
     * test never calls serve.
     */
    var server: ShopServer? = null

    fun serve(
        apk: File? = File("target/update.apk"),
        code: Long = 134,
    ) = ShopServer(apk, code, "1.3.4", " Быстрее \n").also {
        server = it
        System.setProperty("service.url", it.url)
    }

    @After
    fun stopServer() {
        server?.close()
        System.setProperty("service.url", "http://127.0.0.1:0")
        System.clearProperty("app.url")
    }

    fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** Runs the main looper until the condition holds; work on other threads posts to it. */
    fun waitUntil(condition: () -> Boolean) {
        // Up to 400 polls, 25 ms apart, give a condition about ten seconds before the test fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }

    /**
     * A main-frame GET request with a gesture and no headers, enough for the WebViewClient
     * callbacks that take a WebResourceRequest.
     */
    fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
