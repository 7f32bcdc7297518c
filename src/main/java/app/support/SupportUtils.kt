package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig

/**
 * Where the emoji font comes from: the loader that fetches it.
 */
class FontConfig(val loader: EmojiCompat.MetadataRepoLoader)

object SupportUtils {
    /**
     * A config for the emoji font of a system font provider, or null when no system app provides
     * one (as under Robolectric).
     */
    fun createFontConfig(context: Context): FontConfig? {
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstOrNull { it.providerInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?.providerInfo ?: return null
        // A system provider is trusted without its certificates, so none are given.
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font")
        return FontConfig(FontRequestEmojiCompatConfig.FontRequestMetadataLoader(context, request))
    }
}
