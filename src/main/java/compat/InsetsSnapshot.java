package compat;

import android.view.WindowInsets;

/**
 * Window insets as handed to an {@link InsetsListener}.
 */
public final class InsetsSnapshot
{
    /** The platform insets. */
    public final WindowInsets impl;

    public InsetsSnapshot(final WindowInsets impl)
    {
        this.impl = impl;
    }
}
