package behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets.Type;

import compat.InsetsListener;
import compat.InsetsSnapshot;

/**
 * Holds a view together with a recorded top and left value, and applies
 * the top window inset to the view's height and top padding.
 */
public final class ViewOffsetHelper implements InsetsListener
{
    /** Subject view */
    public final View view;

    /** Recorded top value; also the base height when insets are applied */
    public int initialTop;
    /** Recorded left value; also the base top padding when insets are applied */
    public int initialLeft;

    /**
     * initialTop and initialLeft start at 0 until a value is recorded.
     */
    public ViewOffsetHelper(final View view)
    {
        super();
        this.view = view;
    }

    /**
     * The two padding arguments become the base height and the base top padding used in
     * onApplyInsets.
     */
    public ViewOffsetHelper(
            final View view,
                             final int  initialTopPadding,
                             final int  initialLeftPadding)
    {
        super();
        initialTop = initialTopPadding;

        this.view = view;

        initialLeft = initialLeftPadding;
    }

    /**
     * Adds the top inset to the view's height (when the base height is not
     * negative) and to its top padding.
     *
     * @return the insets unchanged.
     */
    @Override
    public InsetsSnapshot onApplyInsets(
             final View  v,
             final InsetsSnapshot insets)
    {
        // Top inset of the status, navigation and caption bars
        final int top =
           insets
               .impl
               .getInsets(Type.statusBars() | Type.navigationBars() | Type.captionBar())
               .top;

        // A negative base such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) leaves the height
        // untouched.
        if (initialTop >= 0)
        {
            final ViewGroup.LayoutParams params =
                view.getLayoutParams();
            // Built from the base each time, so repeated insets don't accumulate. For example,
            // inset 24 plus base 56 gives 80.
            params.height = top + initialTop;

            view.setLayoutParams(params);
        }

        // Top padding is the base plus the inset, not the current padding plus the inset; the
        // other three sides are kept.
        view.setPadding(view.getPaddingLeft(),
                        top + initialLeft,
                        view.getPaddingRight(),
                        view.getPaddingBottom());

        // The insets are returned unconsumed.
        return insets;
    }
}
