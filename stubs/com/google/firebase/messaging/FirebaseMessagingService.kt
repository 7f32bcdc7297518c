// Stand-in for Firebase's FirebaseMessagingService: a platform Service that receives messages and
// new tokens. Firebase itself is not here; a caller hands messages and tokens in.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
