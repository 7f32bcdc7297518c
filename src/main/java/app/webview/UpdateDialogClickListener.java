package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import callback.ActionCallback;
import flow.DialogFlow;
import ru.calvivel.app.MainActivity;

/**
 * Dialog click listener whose action index selects what the click does:
 * 0 drops the pending update, 1 submits the consent with both choices off,
 * any other value starts the update download.
 */
public final class UpdateDialogClickListener
  implements DialogInterface.OnClickListener
{
    /**
     * Only 0 and 1 are special; any other value means download. target must be SharedPreferences
     * for 0 and 1 and an UpdateRelease otherwise, or onClick throws ClassCastException.
     */
    public final int action;

    public final Object target;

    public final MainActivity activity;

    /** Drops the pending update on click. */
    public UpdateDialogClickListener(
              SharedPreferences     prefs,
                 final MainActivity main)
    {
        action = 0;
        target = prefs;
        activity = main;
    }

    /** Listener for the given action with its target object. */
    public UpdateDialogClickListener(
                 final MainActivity main,
              Object            target,
                     int        action)
    {
        this.action = action;
        activity = main;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface d,
                              final int which)
    {
        final SharedPreferences prefs;

        switch (action)
        {
            case 0:
                prefs = (SharedPreferences) target;
                // Forget the pending update
                prefs.edit().remove("pending_apk")
                     .remove("pending_sha").apply();
                // Also clears the in-memory reference so this update is not used afterwards.
                activity.pendingUpdateFile = null;
                break;

            case 1:
                prefs = (SharedPreferences) target;
                // Submits the consent with both choices false, unlike ConsentClickListener, which
                // submits the checked choices.
                DialogFlow.submitConsent(activity,
                              false,
                              false,
                              new ActionCallback(2, prefs));
                break;

            default:
                // Only one download may run at a time
                if (AppUpdater.downloadInProgress.compareAndSet(false, true))
                {
                    // The thread gets the application context and only a weak reference to the
                    // activity, so a finished activity can still be collected.
                    final Context appCtx = activity.getApplicationContext();
                    final WeakReference<MainActivity> mainRef =
                        new WeakReference<>(activity);
                    Toast
                        .makeText(activity,
                                  "Скачиваем обновление…",
                                  Toast.LENGTH_LONG)
                        .show();
                    final UpdateRelease rel = (UpdateRelease) target;
                    // The download runs on a separate thread.
                    new Thread(new UpdateDownloadTask(appCtx, rel, mainRef))
                        .start();
                }
                break;
        }
    }
}
