/*
 * Registers the app's three notification channels. Technical gets high importance; marketing and
 * recommendations get default importance. UpdateRunnable calls it before posting on the technical
 * channel.
 */
package util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object IoUtils {
    /**
     * Creates the channels a push may name; creating an existing channel again changes nothing.
     */
    @JvmStatic
    fun createChannels(context: Context) {
        // All three channels go in one call, so none is left out when only some already exist.
        context.getSystemService(NotificationManager::class.java).createNotificationChannels(
            listOf(
                NotificationChannel("technical", "Сообщения, заказы, оплата и доставка", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("marketing", "Акции и новости", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("recommendations", "Новые товары по интересующим категориям", NotificationManager.IMPORTANCE_DEFAULT),
            )
        )
    }
}
