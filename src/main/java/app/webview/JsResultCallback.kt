/*
 * Acts on the result of an injected script. When the result is anything but the JSON literal
 * "true", kind 0 opens the profile page and other kinds fall back to the activity's back handling.
 * Nothing happens once the activity is finishing or destroyed.
 */
package app.webview

import android.webkit.ValueCallback

import ru.calvivel.app.MainActivity

class JsResultCallback(private val activity: MainActivity, private val kind: Int) :
    ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (kind) {
            0 -> if (value != "true" && !activity.isFinishing && !activity.isDestroyed) {
                activity.navigateTo("https://app.example/profile")
            }

            else -> if (value != "true" && !activity.isFinishing && !activity.isDestroyed) {
                MainActivity.handleBackPress(activity)
            }
        }
    }
}
