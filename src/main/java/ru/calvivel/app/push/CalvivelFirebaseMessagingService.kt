/*
 * Turns each incoming push message into a system notification and passes refreshed tokens on for
 * registration. onMessageReceived first makes sure the channels exist. It then takes the title,
 * body, link and channel from the notification payload or the data map, with fallbacks. It wraps
 * the link in a PendingIntent to MainActivity and posts the notification only when notifications
 * are enabled.
 */
package ru.calvivel.app.push

import transform.EncodeTransform

import util.IoUtils

import android.app.PendingIntent
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import stream.StreamUtils

import ru.calvivel.app.MainActivity
import ru.calvivel.app.R

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * FCM-сервис: сообщение с полями title/body/link/channel (по умолчанию канал `technical`)
 * показываем как ОС-нотификацию; тап открывает MainActivity с `link`.
 */
class CalvivelFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        IoUtils.createChannels(this)
        // The notification payload wins over the data map, and a missing body becomes empty text.
        val title = message.notification?.title ?: message.data["title"] ?: "Приложение"
        val body = message.notification?.body ?: message.data["body"].orEmpty()
        val link = message.data["link"] ?: "https://app.example/"
        val channel = message.data["channel"] ?: "technical"

        val open = Intent(this, MainActivity::class.java)
            .putExtra("deep_link", link)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The link's hash is the request code, so links with different hashes get separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        val pending = PendingIntent.getActivity(
            this, link.hashCode(), open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, channel)
        builder.mNotification.icon = R.drawable.ic_stat_push
        builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title)
        builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(body)
        val style = NotificationCompat.BigTextStyle()
        style.mBigText = NotificationCompat.Builder.limitCharSequenceLength(body)
        builder.setStyle(style)
        builder.setAutoCancel(true)
        builder.mContentIntent = pending
        val n = builder.build()
        if (NotificationManagerCompat(this).mNotificationManager.areNotificationsEnabled()) {
            // The id comes from the message id, else the link hash, so a repeated id replaces the
            // earlier notification.
            NotificationManagerCompat(this).notify(message.messageId?.hashCode() ?: link.hashCode(), n)
        }
    }

    override fun onNewToken(token: String) {
        StreamUtils.registerToken(this, token, EncodeTransform(4))
    }
}
