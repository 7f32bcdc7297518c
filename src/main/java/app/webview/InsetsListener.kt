package app.webview

import K.k0_2

import android.view.View

import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding

import ru.calvivel.app.MainActivity

class InsetsListener(
    private val heightOffset: Int,
    private val paddingOffset: Int,
    private val activity: MainActivity
) : K.o_2 {
    override fun d(view: View, windowInsets: k0_2): k0_2 {
        val inset = windowInsets.a.f(3 + 128 + 4)
        val keyboardBottom = inset.d.coerceAtLeast(0)
        // The bottom padding stays 0 because the bottom inset is applied to binding.d instead.
        view.setPadding(inset.a.coerceAtLeast(0), inset.b.coerceAtLeast(0), inset.c.coerceAtLeast(0), 0)
        activity.binding.d.updatePadding(bottom = keyboardBottom + paddingOffset)
        // Example: heightOffset 56 with keyboardBottom 300 gives height 356.
        activity.binding.d.updateLayoutParams {
            height = heightOffset + keyboardBottom
        }
        return windowInsets
    }
}
