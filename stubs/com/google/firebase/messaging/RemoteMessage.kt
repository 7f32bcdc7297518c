// Stand-in for Firebase's RemoteMessage: the notification part, the data map and the message id.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val messageId: String? = null,
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
