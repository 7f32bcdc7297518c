// Stand-in for AndroidX's FontRequestEmojiCompatConfig: its loader, which fetches the emoji font from a
// font provider.
package androidx.emoji2.text;

import android.content.Context;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

public final class FontRequestEmojiCompatConfig
{
    /**
     * Fetches the requested font through the platform's FontsContract on mExecutor.
     */
    public static final class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader
    {
        /** Lock that guards mExecutor. */
        public final Object mLock = new Object();

        /** Executor the fetch runs on; set before load(). */
        public Executor mExecutor;

        private final Context context;
        private final FontRequest request;

        public FontRequestMetadataLoader(Context context, FontRequest request)
        {
            this.context = context;
            this.request = request;
        }

        @Override
        public void load(final EmojiCompat.MetadataRepoLoaderCallback callback)
        {
            final Executor executor;
            synchronized (mLock) {
                executor = mExecutor;
            }
            executor.execute(() -> {
                try {
                    FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                    if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
                        throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                    }
                    callback.onLoaded(FontsContract.buildTypeface(context, null, result.getFonts()));
                } catch (Throwable t) {
                    callback.onFailed(t);
                }
            });
        }
    }
}
