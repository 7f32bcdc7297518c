package flow

import android.content.Context
import android.webkit.CookieManager
import app.push.UpdateRequest
import ru.calvivel.app.MainActivity
import stream.StreamUtils

object DialogFlow {
    /**
     * Sends the two choices with the stored token and installation id off the main thread; the
     * callback gets the result there.
     */
    @JvmStatic
    fun submitConsent(activity: MainActivity, marketing: Boolean, recommendations: Boolean, callback: (Boolean) -> Unit) {
        val prefs = activity.getSharedPreferences(StreamUtils.PREFERENCES, Context.MODE_PRIVATE)
        val values = listOf(
            "token" to prefs.getString("token", null).orEmpty(),
            "installation_id" to prefs.getString("installation_id", null).orEmpty(),
            "marketing" to if (marketing) "1" else "0",
            "recommendations" to if (recommendations) "1" else "0",
        )
        val request = UpdateRequest(callback, values, CookieManager.getInstance().getCookie(MainActivity.homeUrl()).orEmpty())
        Thread { request() }.start()
    }
}
