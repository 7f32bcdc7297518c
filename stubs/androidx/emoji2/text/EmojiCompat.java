// Stand-in for AndroidX's EmojiCompat: its metadata loader, and the callback of a background emoji font
// load.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import app.emoji.EmojiLoadCallback;

public final class EmojiCompat
{
    /**
     * Starts a load; how it ends is reported to the given callback.
     */
    public interface MetadataRepoLoader
    {
        void load(MetadataRepoLoaderCallback callback);
    }

    /**
     * Passes the load's end on to the app's callback, then shuts down the executor the load ran on.
     */
    public static final class MetadataRepoLoaderCallback
    {
        private final EmojiLoadCallback callback;
        private final ThreadPoolExecutor executor;

        public MetadataRepoLoaderCallback(EmojiLoadCallback callback, ThreadPoolExecutor executor)
        {
            this.callback = callback;
            this.executor = executor;
        }

        /** The font was loaded. */
        public void onLoaded(Typeface typeface)
        {
            try {
                callback.onLoaded(typeface);
            } finally {
                executor.shutdown();
            }
        }

        /** The load failed. */
        public void onFailed(Throwable error)
        {
            try {
                callback.onFailed(error);
            } finally {
                executor.shutdown();
            }
        }
    }
}
