// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout, the layout whose children are
// laid out by their behaviors.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each child out at the top start corner of its padding box.
 */
public class CoordinatorLayout extends ViewGroup
{
    public CoordinatorLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for (int i = 0; i < getChildCount(); i++) {
            onLayoutChild(getChildAt(i), getLayoutDirection());
        }
    }

    /** Lays the child out at its measured size; the layout direction decides where start is. */
    public void onLayoutChild(View child, int layoutDirection)
    {
        final Rect box = new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        final Rect out = new Rect();
        Gravity.apply(Gravity.TOP | Gravity.START, child.getMeasuredWidth(),
                child.getMeasuredHeight(), box, out, layoutDirection);
        child.layout(out.left, out.top, out.right, out.bottom);
    }
}
