package app.emoji

import android.graphics.Typeface

/**
 * Told how an emoji font load ended; called on the loader's thread.
 */
interface EmojiLoadCallback {
    fun onLoaded(typeface: Typeface)

    fun onFailed(error: Throwable)
}
