/*
 * Applies window insets for the status bar, navigation bar, display cutout, caption bar and
 * keyboard. The left, top and right insets become padding on the inset view. The bottom inset,
 * which is the keyboard when it is open, is added to the bottom bar's padding and height so the
 * bar sits above it.
 */
package app.webview

import android.view.View
import android.view.WindowInsets.Type

import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding

import compat.InsetsSnapshot

import ru.calvivel.app.MainActivity

class InsetsListener(
    private val heightOffset: Int,
    private val paddingOffset: Int,
    private val activity: MainActivity
) : compat.InsetsListener {
    override fun onApplyInsets(view: View, windowInsets: InsetsSnapshot): InsetsSnapshot {
        val inset = windowInsets.impl.getInsets(
            Type.statusBars() or Type.navigationBars() or Type.displayCutout() or Type.captionBar() or Type.ime()
        )
        // Negative inset values are clamped to 0.
        val keyboardBottom = inset.bottom.coerceAtLeast(0)
        // The bottom padding stays 0 because the bottom inset is applied to binding.bottomBar instead.
        view.setPadding(inset.left.coerceAtLeast(0), inset.top.coerceAtLeast(0), inset.right.coerceAtLeast(0), 0)
        // Example: with `heightOffset` 56, `paddingOffset` 8 and a 300 px bottom inset, the bar
        // gets a bottom padding of 308 and a height of 356.
        activity.binding.bottomBar.updatePadding(bottom = keyboardBottom + paddingOffset)
        activity.binding.bottomBar.updateLayoutParams {
            height = heightOffset + keyboardBottom
        }
        // The insets are returned unchanged.
        return windowInsets
    }
}
