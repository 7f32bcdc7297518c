// Stand-in for AndroidX's NotificationCompat: its Builder over the platform Notification.Builder (small
// icon in mNotification.icon, title, text, content intent, style, auto-cancel; build() builds) and its
// BigTextStyle.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class NotificationCompat {
    class Builder(private val context: Context, private val channel: String) {
        @JvmField val mNotification = Notification()
        @JvmField var mContentTitle: CharSequence? = null
        @JvmField var mContentText: CharSequence? = null
        @JvmField var mContentIntent: PendingIntent? = null
        private var style: BigTextStyle? = null
        private var autoCancel = false

        fun setStyle(style: BigTextStyle) {
            this.style = style
        }

        fun setAutoCancel(autoCancel: Boolean) {
            this.autoCancel = autoCancel
        }

        fun build(): Notification {
            val builder = Notification.Builder(context, channel)
                .setSmallIcon(mNotification.icon)
                .setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setContentIntent(mContentIntent)
                .setAutoCancel(autoCancel)
            style?.let { builder.setStyle(Notification.BigTextStyle().bigText(it.mBigText)) }
            return builder.build()
        }

        companion object {
            private const val MAX_LENGTH = 5 * 1024

            /** Texts longer than the notification limit are cut. */
            @JvmStatic
            fun limitCharSequenceLength(text: CharSequence?): CharSequence? =
                if (text != null && text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
        }
    }

    /** mBigText is the big text. */
    class BigTextStyle {
        @JvmField var mBigText: CharSequence? = null
    }
}
