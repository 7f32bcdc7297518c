// Stand-in for AndroidX's NotificationManagerCompat over the platform NotificationManager.
package z

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

class t_2(context: Context) {
    @JvmField val b: NotificationManager = context.getSystemService(NotificationManager::class.java)

    fun a(id: Int, notification: Notification) = b.notify(id, notification)
}
