/*
 * Produces activity assets on demand, chosen by `kind`: kind 0 reads the text of the refresh
 * hit-test script, kind 1 builds the logo scaled to the screen width, and every other kind reads
 * the app-mode script.
 */
package app.webview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import ru.calvivel.app.MainActivity
import ru.calvivel.app.R

class AssetLoader(private val activity: MainActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // `use` closes the reader after the whole file has been read into a string.
                return activity.assets.open("refresh-hit-test.js").bufferedReader().use { it.readText() }
            }

            1 -> {
                val source = BitmapFactory.decodeResource(activity.resources, R.drawable.app_logo)
                // The width in dp is clamped to 48..116, and the height keeps the source aspect
                // ratio. Example: a 360dp screen gives 128, clamped to 116. At density 3 that is
                // 348 px, and a 200x100 source becomes 348x174.
                val widthDp = (activity.resources.configuration.screenWidthDp - 232).coerceIn(48, 116)
                val width = (widthDp * activity.resources.displayMetrics.density).toInt()
                val height = width * source.height / source.width
                return BitmapDrawable(
                    activity.resources,
                    Bitmap.createScaledBitmap(source, width, height, true)
                )
            }

            else -> {
                return activity.assets.open("app-mode.js").bufferedReader().use { it.readText() }
            }
        }
    }
}
