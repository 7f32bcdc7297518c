// Stand-in for androidx.emoji2.text.n_2 (an obfuscated library class), the loader that fetches the
// emoji font from a font provider.
package androidx.emoji2.text;

import android.content.Context;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

/**
 * Fetches the requested font through the platform's FontsContract on executor f.
 */
public final class n_2 implements h
{
    /** Lock that guards f. */
    public final Object d = new Object();

    /** Executor the fetch runs on; set before a(). */
    public Executor f;

    private final Context context;
    private final FontRequest request;

    public n_2(Context context, FontRequest request)
    {
        this.context = context;
        this.request = request;
    }

    @Override
    public void a(final j_2 callback)
    {
        final Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> {
            try {
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                callback.a(FontsContract.buildTypeface(context, null, result.getFonts()));
            } catch (Throwable t) {
                callback.b(t);
            }
        });
    }
}
