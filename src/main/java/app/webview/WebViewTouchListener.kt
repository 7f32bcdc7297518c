/*
 * Starts a hit test in the page on each touch-down. The touch is normalised to 0..1 coordinates,
 * the generation counter is bumped, and the injected script runs with a `TouchResultCallback`
 * bound to that generation. Up and cancel bump the generation again, so answers that arrive after
 * the touch ends are ignored.
 */
package app.webview

import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

import ru.calvivel.app.MainActivity

class WebViewTouchListener(
    private val activity: MainActivity,
    private val webView: WebView,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touchState = activity.touchState
                touchState.flag = false
                val generation = ++touchState.generation
                // Example: x 540 on a 1080 px wide view gives 0.5. A zero width is treated as 1 to
                // avoid dividing by zero.
                val x = (event.x / webView.width.coerceAtLeast(1).toFloat()).coerceIn(0f, 1f)
                val y = (event.y / webView.height.coerceAtLeast(1).toFloat()).coerceIn(0f, 1f)
                val currentUrl = webView.url.orEmpty()
                // The script runs only on pages of the app's own host. Elsewhere `flag` stays
                // false.
                if (MainActivity.isAppHost(Uri.parse(currentUrl))) {
                    // The script source is wrapped in parentheses and called directly with the two
                    // coordinates.
                    webView.evaluateJavascript(
                        "(${activity.refreshHitTestScript()})($x,$y)",
                        TouchResultCallback(activity, generation)
                    )
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activity.touchState.generation += 1L
        }
        // Returning false lets the WebView still handle every touch event itself.
        return false
    }
}
