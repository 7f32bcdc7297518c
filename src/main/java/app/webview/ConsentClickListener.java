/*
 * Handles a click on the consent dialog by passing the two checked choices to the consent
 * submission. The kind-0 callback saves the choices to preferences when the result is true, or
 * clears the activity's pending flag when it is false.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import flow.DialogFlow;
import ru.calvivel.app.MainActivity;

/**
 * Submits the two choices checked in the dialog; the result callback
 * stores them in the preferences.
 */
public final class ConsentClickListener
  implements DialogInterface.OnClickListener
{
    public final MainActivity main;

    public final boolean[] choices;

    public final SharedPreferences prefs;

    public ConsentClickListener(final MainActivity main,
                         final boolean[] choices,
                         final SharedPreferences prefs)
    {
        super();
        this.main = main;
        this.choices = choices;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(final DialogInterface d,
                              final int which)
    {
        // The array is read at click time, so it must hold at least two entries by then.
        DialogFlow.submitConsent(main,
                                 choices[0],
                                 choices[1],
                                 new LogoutAction(prefs, choices, main, 0));
    }
}
