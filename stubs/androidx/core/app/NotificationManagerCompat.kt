// Stand-in for AndroidX's NotificationManagerCompat over the platform NotificationManager.
package androidx.core.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

/**
 * The constructor is public here; in AndroidX it is private, and instances come from
 * NotificationManagerCompat.from(context).
 */
class NotificationManagerCompat(context: Context) {
    @JvmField val mNotificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)

    fun notify(id: Int, notification: Notification) = mNotificationManager.notify(id, notification)
}
