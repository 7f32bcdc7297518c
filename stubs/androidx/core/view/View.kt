// Stand-in for AndroidX core-ktx's View extensions updatePadding and updateLayoutParams.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

fun View.updatePadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom,
) = setPadding(left, top, right, bottom)

/**
 * This function is not inline, unlike the core-ktx version, so the block cannot return from its
 * caller.
 */
fun View.updateLayoutParams(block: ViewGroup.LayoutParams.() -> Unit) {
    val params = layoutParams
    params.block()
    layoutParams = params
}
