package app.webview;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.calvivel.app.MainActivity;

/**
 * Callback state owned by a host: an enabled flag, a list of registered
 * callbacks and the owning host (type 0: the activity, enabled; type 1:
 * a fragment host, disabled).
 */
public final class BackCallbackHolder
{

    public Object host;

    public boolean enabled;

    /**
     * Copy-on-write, so iterating sees a fixed snapshot while callbacks are added or removed.
     */
    public final CopyOnWriteArrayList callbacks;

    public int hostType;

    public androidx.activity.OnBackPressedDispatcher backCallback;

    public BackCallbackHolder(
                              final boolean enabled
    )
    {
        super();
        this.enabled = enabled;
        callbacks = new CopyOnWriteArrayList<>();
    }

    public BackCallbackHolder(
                   final MainActivity activity
    )
    {
        // Activity hosts start enabled and fragment hosts start disabled; hostType records which
        // constructor was used.
        this(true);
        hostType = 0;
        host = activity;
    }

    public BackCallbackHolder(
                    final Fragment fragment
    )
    {
        this(false);
        hostType = 1;
        host = fragment;
    }
}
