package compat;

import android.view.View;

/**
 * Told when window insets are applied to a view.
 */
public interface InsetsListener
{
    /**
     * @return the insets to pass on.
     */
    InsetsSnapshot onApplyInsets(final View v, final InsetsSnapshot insets);
}
