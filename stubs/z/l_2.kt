// Stand-in for AndroidX's NotificationCompat.Builder over the platform Notification.Builder: small
// icon in s.icon, title e, text f, content intent g, style, auto-cancel; a() builds.
package z

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class l_2(private val context: Context, private val channel: String) {
    @JvmField val s = Notification()
    @JvmField var e: CharSequence? = null
    @JvmField var f: CharSequence? = null
    @JvmField var g: PendingIntent? = null
    private var style: j_2? = null
    private var autoCancel = false

    fun e(style: j_2) {
        this.style = style
    }

    fun c(autoCancel: Boolean) {
        this.autoCancel = autoCancel
    }

    fun a(): Notification {
        val builder = Notification.Builder(context, channel)
            .setSmallIcon(s.icon)
            .setContentTitle(e)
            .setContentText(f)
            .setContentIntent(g)
            .setAutoCancel(autoCancel)
        style?.let { builder.setStyle(Notification.BigTextStyle().bigText(it.b)) }
        return builder.build()
    }

    companion object {
        private const val MAX_LENGTH = 5 * 1024

        /** Texts longer than the notification limit are cut. */
        @JvmStatic
        fun b(text: CharSequence?): CharSequence? =
            if (text != null && text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
    }
}
