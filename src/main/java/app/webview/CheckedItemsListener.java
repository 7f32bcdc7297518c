package app.webview;

import android.content.DialogInterface;

/**
 * Multi-choice listener that records the checked state of each
 * item into the provided array.
 */
public final class CheckedItemsListener
  implements DialogInterface.OnMultiChoiceClickListener
{
    public final boolean[] checked;

    public CheckedItemsListener(final boolean[] checkedArr)
    {
        super();
        checked = checkedArr;
    }

    @Override
    public final void onClick(final DialogInterface d,
                              final int which,
                              final boolean isChecked)
    {
        // which is the item index, so the array must be at least as long as the dialog's item
        // list. The same array is read later by ConsentClickListener.
        checked[which] = isChecked;
    }
}
