/*
 * Checks the layout and inset arithmetic of ViewOffsetBehavior and ViewOffsetHelper. onLayoutChild
 * places a measured child at its parent's padded origin and records that place in the offset
 * helper. onApplyInsets adds the status bar's top inset to the helper's base height and top
 * padding.
 */
package behavior

import android.graphics.Insets
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup.LayoutParams
import android.view.WindowInsets
import androidx.coordinatorlayout.widget.CoordinatorLayout
import compat.InsetsSnapshot
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewOffsetBehaviorTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun layoutRecordsTheChildPlaceInItsParent() {
        val parent = CoordinatorLayout(context).apply { setPadding(10, 20, 0, 0) }
        val child = View(context)
        parent.addView(child)
        parent.layout(0, 0, 200, 300)
        child.measure(makeMeasureSpec(50, EXACTLY), makeMeasureSpec(40, EXACTLY))

        val behavior = object : ViewOffsetBehavior() {}
        assertTrue(behavior.onLayoutChild(parent, child, View.LAYOUT_DIRECTION_LTR))
        // The padding 10, 20 is the origin, and the 50 by 40 measure gives right 10+50=60 and
        // bottom 20+40=60.
        assertEquals(listOf(10, 20, 60, 60), listOf(child.left, child.top, child.right, child.bottom))
        assertEquals(listOf(20, 10), listOf(behavior.offsetHelper.initialTop, behavior.offsetHelper.initialLeft))
    }

    @Test
    fun topInsetIsAddedToBaseHeightAndPadding() {
        val view = View(context).apply { layoutParams = LayoutParams(0, 10); setPadding(1, 2, 3, 4) }
        val insets = InsetsSnapshot(WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build())
        assertSame(insets, ViewOffsetHelper(view, 56, 8).onApplyInsets(view, insets))
        // Height 56+24=80 and top padding 8+24=32; the view's own height 10 and top padding 2 are
        // replaced. The left, right and bottom padding stay 1, 3, 4, and the insets come back
        // unchanged.
        assertEquals(listOf(80, 1, 32, 3, 4), listOf(view.layoutParams.height, view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }
}
