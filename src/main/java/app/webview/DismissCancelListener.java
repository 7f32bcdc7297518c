package app.webview;

import android.content.DialogInterface;

import ru.calvivel.app.MainActivity;

/**
 * Clears the activity's pending flag when the dialog is cancelled.
 */
public final class DismissCancelListener
  implements DialogInterface.OnCancelListener
{
    public final MainActivity main;

    public DismissCancelListener(final MainActivity main)
    {
        super();
        this.main = main;
    }

    @Override
    public final void onCancel(final DialogInterface d)
    {
        // Called on back press or outside touch, not when a button dismisses the dialog.
        main.pushDialogPending = false;
    }
}
