// Stand-in for AndroidX's SwipeRefreshLayout: one child, the target; a downward drag that starts while
// canChildScrollUp() is false sets isRefreshing and calls the refresh listener.
package androidx.swiperefreshlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

open class SwipeRefreshLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /** The type of a refresh listener; it declares nothing here: a refresh runs onRefresh. */
    interface OnRefreshListener

    /** The callback that decides whether the child can scroll up; it declares nothing here. */
    interface OnChildScrollUpCallback

    var childScrollUpCallback: OnChildScrollUpCallback? = null
    var onRefresh: Runnable? = null
    var isRefreshing = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startY = 0f
    private var dragging = false

    val target: View get() = getChildAt(0)

    /** Whether the child can still scroll up, so a drag scrolls it instead of refreshing. */
    open fun canChildScrollUp(): Boolean = target.canScrollVertically(-1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        target.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY),
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        target.layout(paddingLeft, paddingTop, r - l - paddingRight, b - t - paddingBottom)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = track(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        return true
    }

    private fun track(event: MotionEvent): Boolean {
        if (!isEnabled || isRefreshing || canChildScrollUp()) {
            dragging = false
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.y
            MotionEvent.ACTION_MOVE -> if (event.y - startY > touchSlop) dragging = true
            MotionEvent.ACTION_UP -> if (dragging) {
                dragging = false
                isRefreshing = true
                onRefresh?.run()
            }
        }
        return dragging
    }
}
