package behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.ChildBehavior;

/**
 * Behavior that lays out its child through the parent and then records
 * the child's laid-out position in a {@link ViewOffsetHelper}.
 */
public abstract class ViewOffsetBehavior extends ChildBehavior
{
    /** Helper to handle the offset of the view */
    public ViewOffsetHelper offsetHelper;

    /**
     * Returning true tells CoordinatorLayout the child was laid out here, so the parent does not
     * lay it out again.
     */
    @Override
    public boolean onLayoutChild(
            final CoordinatorLayout coordinatorLayout,
            final View child,
            final int layoutDirection)
    {
        // Let the parent lay it out by default
        layoutChild(coordinatorLayout,
                    child,
                    layoutDirection);

        // Create the helper and set its base view
        if (offsetHelper == null)
        {
            // Created once, for the first child laid out; later calls keep using that view.
            offsetHelper = new ViewOffsetHelper(child);
        }

        // Record the laid-out position
        final ViewOffsetHelper helper = offsetHelper;
        final View view = helper.view;
        // Recorded after every layout, so offsets are measured from the latest laid-out position.
        helper.initialTop = view.getTop();
        helper.initialLeft = view.getLeft();

        // Move the view back onto the recorded position
        final ViewOffsetHelper current = offsetHelper;
        final View target = current.view;
        // This is the negated distance from the recorded top. For example, top 120 with initialTop
        // 100 gives dy = -20, which moves the view back to 100.
        final int dy = -(target.getTop() - current.initialTop);
        target.offsetTopAndBottom(dy);
        target.offsetLeftAndRight(-(target.getLeft() - current.initialLeft));
        return true;
    }

    /**
     * Lay out the child view
     * ({@link CoordinatorLayout#onLayoutChild(View, int)}).
     *
     * @param parent          The CoordinatorLayout parent view to lay out the child
     * @param child           The child view to lay out
     * @param layoutDirection The layout direction passed on to the parent
     */
    public void layoutChild(
            final CoordinatorLayout parent,
            final View child,
            final int layoutDirection)
    {
        parent.onLayoutChild(child,
                             layoutDirection);
    }
}
