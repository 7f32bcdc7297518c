/*
 * Covers the push side of the app. It checks the messaging service turning messages into
 * notifications, and token registration with the backend only when a session exists. It also
 * checks the notification choice dialog shown after an app page finishes loading, and
 * unregistering on logout. A signed-in state is a session cookie for the app host plus a stored
 * token and installation id. The user's choices are saved to their own preferences file and sent
 * to the server. Background requests are awaited with waitUntil on preferences, log lines or
 * activity flags.
 */
package ru.calvivel.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import ru.calvivel.app.push.CalvivelFirebaseMessagingService

class PushTest : AppTest() {
    private fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Session cookie s1, token t1 and installation id i1: the state that the dialog and logout
     * paths rely on.
     */
    private fun signIn() {
        CookieManager.getInstance().setCookie("https://app.example/", "session=s1")
        prefs("calvivel_push").edit().putString("token", "t1").putString("installation_id", "i1").commit()
    }

    @Test
    fun messagePostsNotificationThatOpensItsLink() {
        val service = Robolectric.setupService(CalvivelFirebaseMessagingService::class.java)
        val manager = shadowOf(service.getSystemService(NotificationManager::class.java))
        // The channel key in the data picks the notification channel.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Акция", "body" to "Скидки", "channel" to "marketing"), "m1"))
        assertEquals("marketing", manager.allNotifications.single().channelId)
        // The same id replaces; the notification part wins over the data.
        val link = "https://app.example/orders/2"
        // The same message id m1 replaces the earlier notification. With no channel in the data,
        // it lands on the technical channel, and the notification part's title overrides the data
        // title.
        service.onMessageReceived(RemoteMessage(mapOf("link" to link, "title" to "-"), "m1", RemoteMessage.Notification("Оплата", "Прошла")))
        val posted = manager.allNotifications.single()
        assertEquals("technical", posted.channelId)
        assertEquals("Оплата", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Прошла", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(R.drawable.ic_stat_push, posted.smallIcon.resId)
        // The content intent opens MainActivity with the link as deep_link, which the activity
        // loads as its first page.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(link, open.getStringExtra("deep_link"))
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // With notifications disabled, the message is dropped and only the earlier notification
        // remains.
        manager.setNotificationsEnabled(false)
        service.onMessageReceived(RemoteMessage(mapOf("body" to "x"), "m2"))
        assertEquals(1, manager.size())
    }

    @Test
    fun newTokenRegistersOnlyWithASession() {
        val server = serve()
        val service = Robolectric.setupService(CalvivelFirebaseMessagingService::class.java)
        // The service logs each registration outcome under this tag, one line per attempt.
        fun results() = ShadowLog.getLogsForTag("CalvivelPush").map { it.msg }
        service.onNewToken("t0")
        // The first attempt has no session cookie and is logged as failed. The second, after the
        // cookie is set, is logged as registered.
        waitUntil { results().size == 1 }
        CookieManager.getInstance().setCookie(MainActivity.homeUrl(), "session=s1")
        service.onNewToken("t1")
        waitUntil { results().size == 2 }
        assertEquals(listOf("request 4: failed", "request 4: registered"), results())
        // The installation id is created by the app, so it is read back from preferences. The
        // server must hold only the token sent with a session.
        assertEquals(mapOf(prefs("calvivel_push").getString("installation_id", null) to "t1"), server.tokens)
    }

    @Test
    fun choiceDialogSendsTheCheckedChoices() {
        val server = serve()
        signIn()
        val activity = start()
        val webView = activity.binding.webView
        // Finishing an app page with a session and no saved answer opens the choice dialog.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://app.example/")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val content = shadowOf(dialog).view as ViewGroup
        assertTrue((content.getChildAt(0) as TextView).text.startsWith("Сообщения, заказы"))
        // Two check boxes follow the intro text, both unchecked. Only the first, marketing, is
        // ticked here.
        val boxes = (1..2).map { content.getChildAt(it) as CheckBox }
        assertEquals(listOf(false, false), boxes.map { it.isChecked })
        boxes[0].performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val choices = prefs("calvivel_push_preferences")
        waitUntil { choices.getBoolean("answered", false) }
        // The positive button saves each box (marketing true, recommendations false) and sets
        // answered. The server receives "1" and "0" under the session cookie.
        assertEquals(listOf(true, false), listOf(choices.getBoolean("marketing", false), choices.getBoolean("recommendations", true)))
        assertEquals("1" to "0", server.choices["session=s1"]!!.let { it["marketing"] to it["recommendations"] })
        // Once answered it is not asked again.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://app.example/")
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun choiceDialogFailureCancelAndSystemOnly() {
        signIn()
        val activity = start()
        val webView = activity.binding.webView
        fun ask(): android.app.AlertDialog {
            shadowOf(webView).webViewClient.onPageFinished(webView, "https://app.example/")
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        val choices = prefs("calvivel_push_preferences")
        // No server is running yet, so the confirmation fails. Nothing is marked answered, and
        // pushDialogPending clears so that the next page load asks again.
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !activity.pushDialogPending }
        assertFalse(choices.getBoolean("answered", false))
        // Cancelling also leaves the choice unanswered.
        ask().cancel()
        waitUntil { !activity.pushDialogPending }
        val server = serve()
        // The negative button saves both choices as false and sends "0" for each.
        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { choices.getBoolean("answered", false) }
        assertFalse(choices.getBoolean("marketing", true) || choices.getBoolean("recommendations", true))
        assertEquals("0" to "0", server.choices["session=s1"]!!.let { it["marketing"] to it["recommendations"] })
    }

    @Test
    fun logoutLinkUnregistersThenLoads() {
        val server = serve()
        signIn()
        server.tokens["i1"] = "t1"
        val activity = start()
        val webView = activity.binding.webView
        // The logout link is intercepted. Its token is unregistered before the logout page loads,
        // which leaves the server's token map empty.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("https://app.example/logout")))
        waitUntil { shadowOf(webView).lastLoadedUrl == "https://app.example/logout" }
        assertTrue(server.tokens.isEmpty())
    }
}
