package transform

import android.util.Log

/**
 * Receives a push request's result; kind 4 is the token registration.
 */
class EncodeTransform(private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        Log.i("CalvivelPush", "request $kind: " + if (ok) "registered" else "failed")
    }
}
