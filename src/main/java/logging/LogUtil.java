package logging;

import android.util.Log;

/** Debug logging with a format string. */
public final class LogUtil
{
    /** Formats with String.format and writes the result at debug level. */
    public static void log(final String tag, final String format, final Object... args)
    {
        Log.d(tag, String.format(format, args));
    }
}
