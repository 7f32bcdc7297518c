/*
 * Handles a dialog click by opening the system screen where this app can be allowed to install
 * packages. If that screen cannot be started, it shows a long toast telling the user to grant the
 * permission in Android settings.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import kotlin.Unit;

import result.Failure;
import ru.calvivel.app.MainActivity;

/**
 * Opens the system settings screen where the "unknown sources"
 * install permission is granted.
 */
public final class UnknownSourcesClickListener
  implements DialogInterface.OnClickListener
{
    public final MainActivity main;

    public UnknownSourcesClickListener(final MainActivity main)
    {
        super();
        this.main = main;
    }

    @Override
    public final void onClick(final DialogInterface d,
                              final int which)
    {
        Object outcome;
        try
        {
            // The package: URI points the settings screen at this app's own package name.
            main.startActivity(
                new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + main.getPackageName())));
            outcome = Unit.INSTANCE;
        }
        catch (Throwable e)
        {
            // Any throwable from startActivity, such as no activity handling the intent, is caught
            // and wrapped so the click does not crash.
            outcome = new Failure(e);
        }

        final Throwable error =
            outcome instanceof Failure ? ((Failure) outcome).error : null;

        // The toast appears only on failure; a successful start shows nothing.
        if (error != null)
        {
            Toast
                .makeText(main,
                          "Откройте разрешение на установку "
                          + "в настройках Android",
                          Toast.LENGTH_LONG)
                .show();
        }
    }
}
