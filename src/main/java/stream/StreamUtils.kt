package stream

import android.content.Context
import android.webkit.CookieManager
import app.push.RegisterRequest
import java.util.UUID
import ru.calvivel.app.MainActivity

object StreamUtils {
    const val PREFERENCES = "calvivel_push"

    /**
     * Keeps the token and one installation id, then registers them with the session cookie off the
     * main thread; the callback gets the result.
     */
    @JvmStatic
    fun registerToken(context: Context, token: String, callback: (Boolean) -> Unit) {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val installationId = prefs.getString("installation_id", null) ?: UUID.randomUUID().toString()
        prefs.edit().putString("token", token).putString("installation_id", installationId).apply()
        val cookie = CookieManager.getInstance().getCookie(MainActivity.homeUrl()).orEmpty()
        val request = RegisterRequest(callback, token, installationId, cookie)
        Thread { request() }.start()
    }
}
