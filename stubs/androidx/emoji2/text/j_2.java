// Stand-in for androidx.emoji2.text.j_2 (an obfuscated library class), the callback of a background
// emoji font load.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import app.emoji.EmojiLoadCallback;

/**
 * Passes the load's end on to the app's callback, then shuts down the executor the load ran on.
 */
public final class j_2
{
    private final EmojiLoadCallback callback;
    private final ThreadPoolExecutor executor;

    public j_2(EmojiLoadCallback callback, ThreadPoolExecutor executor)
    {
        this.callback = callback;
        this.executor = executor;
    }

    /** The font was loaded. */
    public void a(Typeface typeface)
    {
        try {
            callback.onLoaded(typeface);
        } finally {
            executor.shutdown();
        }
    }

    /** The load failed. */
    public void b(Throwable error)
    {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
