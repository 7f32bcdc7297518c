package ru.calvivel.app

import app.webview.ActivityCallbacks

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Контейнер обновления свайпом для веб-контента.
 * Пока обрабатывается ACTION_DOWN в onInterceptTouchEvent, [canChildScrollUp] возвращает false.
 */
class WebContentRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : SwipeRefreshLayout(context, attrs) {

    @JvmField var intercepting = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // This is true only during an ACTION_DOWN intercept and is always cleared in finally, so
        // canChildScrollUp() returns false just for that call.
        intercepting = event.actionMasked == MotionEvent.ACTION_DOWN
        return try {
            super.onInterceptTouchEvent(event)
        } finally {
            intercepting = false
        }
    }

    override fun canChildScrollUp(): Boolean {
        if (intercepting) return false
        val callback = childScrollUpCallback
        return if (callback != null) {
            val activity = (callback as ActivityCallbacks).activity
            // Без флага считаем, что содержимое ещё можно прокрутить вверх
            if (activity.touchState.flag) activity.binding.webView.canScrollVertically(-1) else true
        } else {
            val target: View = this.target
            // Direction -1 checks whether the content can still scroll up; a ListView uses its own
            // list check.
            if (target is ListView) target.canScrollList(-1) else target.canScrollVertically(-1)
        }
    }
}
