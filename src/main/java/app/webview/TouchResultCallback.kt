/*
 * Stores the page's hit-test answer in `touchState.flag`, but only for the touch that started it.
 */
package app.webview

import android.webkit.ValueCallback

import ru.calvivel.app.MainActivity

class TouchResultCallback(private val activity: MainActivity, private val generation: Long) :
    ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val touchState = activity.touchState
        val result = value == "true"
        // A result whose generation no longer matches belongs to an earlier or already ended
        // touch, so it is dropped.
        if (generation == touchState.generation) {
            touchState.flag = result
        }
    }
}
