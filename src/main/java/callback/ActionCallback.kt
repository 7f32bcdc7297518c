package callback

import android.content.SharedPreferences

/**
 * Receives a push request's result; kind 2 stores, on success, the answer "system notifications
 * only".
 */
class ActionCallback(private val kind: Int, private val prefs: SharedPreferences) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (kind == 2 && ok) {
            prefs.edit().putBoolean("answered", true).putBoolean("marketing", false)
                .putBoolean("recommendations", false).apply()
        }
    }
}
