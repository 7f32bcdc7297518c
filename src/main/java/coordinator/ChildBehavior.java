package coordinator;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior of a CoordinatorLayout child.
 */
public abstract class ChildBehavior
{
    /**
     * Returning false lets the parent lay the child out itself.
     */
    public boolean onLayoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection)
    {
        return false;
    }
}
