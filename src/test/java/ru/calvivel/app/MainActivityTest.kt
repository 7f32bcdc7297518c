/*
 * Exercises MainActivity end to end under Robolectric. It covers page loading and the loading
 * hint, which links stay in the WebView, offline errors with retry and network recovery, and
 * pull-to-refresh gated by a page hit test. It also covers the bottom bar, back handling, window
 * insets, downloads, the file chooser and geolocation callbacks, and the about screen. Most tests
 * drive the activity through the client, chrome client and download listener recorded by the
 * shadow WebView. They then answer by hand the JavaScript callback the activity last registered,
 * since the shadow WebView runs no script. Tests that need the backend call serve() and, where the
 * page host must be that server, set app.url before start().
 */
package ru.calvivel.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.graphics.Insets
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MainActivityTest : AppTest() {
    @Test
    fun pageLoadShowsHintAndMarksSection() {
        val activity = start()
        val webView = activity.binding.webView
        val client = shadowOf(webView).webViewClient
        // Without a deep link, the activity first loads the home page.
        assertEquals("https://app.example/", shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, "https://app.example/elektronika/1", null)
        // The looper is advanced two seconds so that any delayed showing of the hint has run
        // before it is checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, activity.binding.loadingHint.visibility)
        client.onPageFinished(webView, "https://app.example/elektronika/1")
        assertFalse(activity.loadingShown)
        assertEquals(View.GONE, activity.binding.loadingHint.visibility)
        // Finishing a page evaluates a script that contains the app marker string.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("calvivel-app"))
        // A category slug counts as the catalog, the second button.
        assertEquals(listOf(false, true, false, false, false), (0 until 5).map { activity.binding.bottomBar.getChildAt(it).isSelected })
        // With the about screen open the hint stays hidden.
        activity.showAbout()
        client.onPageStarted(webView, "https://app.example/", null)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.GONE, activity.binding.loadingHint.visibility)
    }

    @Test
    fun linksStayInsideOnlyForTrustedHosts() {
        // A deep_link extra in the launch intent replaces the home page as the first load.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("deep_link", "https://app.example/orders/7")).setup()
        val activity = controller.get()
        assertEquals("https://app.example/orders/7", shadowOf(activity.binding.webView).lastLoadedUrl)
        val client = shadowOf(activity.binding.webView).webViewClient
        // Subdomains of the app host and the two other listed hosts load inside the WebView:
        // shouldOverrideUrlLoading returns false for each of them.
        val inside = listOf("https://m.app.example/a", "https://yookassa.ru/pay", "https://id.vk.com/auth")
        inside.forEach { assertFalse(it, client.shouldOverrideUrlLoading(activity.binding.webView, request(it))) }
        // These are handed to other apps. evilapp.example ends with the app host's text without
        // being a subdomain, so host matching must respect the dot boundary and not be a plain
        // suffix test.
        val outside = listOf("https://shop.example/", "https://evilapp.example/", "tel:+7000")
        outside.forEach { assertTrue(it, client.shouldOverrideUrlLoading(activity.binding.webView, request(it))) }
        // nextStartedActivity pops the most recent start first, so the started intents come back
        // in reverse order.
        assertEquals(outside.reversed(), outside.map { shadowOf(activity).nextStartedActivity.dataString })
        // A new intent delivered to the running activity also loads its deep link.
        controller.newIntent(Intent().putExtra("deep_link", "https://app.example/messages"))
        assertEquals("https://app.example/messages", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun offlineErrorRetriesAndReloadsWhenNetworkReturns() {
        val server = serve()
        // With app.url pointing home at the server, the network check and the reload reach a host
        // that answers.
        System.setProperty("app.url", server.url + "/")
        val activity = start()
        val webView = activity.binding.webView
        // Reporting an error for the main-frame request shows the error screen.
        shadowOf(webView).webViewClient.onReceivedError(webView, request(server.url + "/orders"), null)
        assertEquals(View.VISIBLE, activity.binding.errorScreen.visibility)
        // The network coming back reloads the failed page once it answers.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback gets onAvailable, as when connectivity returns.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // The reload follows background work, so the looper is pumped until the failed URL loads
        // again.
        waitUntil { shadowOf(webView).lastLoadedUrl == server.url + "/orders" }
        assertFalse(activity.failed)
        // Retry goes home when the probe answers, and stays when it does not.
        shadowOf(webView).webViewClient.onReceivedError(webView, request(server.url + "/orders"), null)
        // Retry shows checkProgress at once and hides it when the check finishes.
        activity.binding.retry.performClick()
        assertEquals(View.VISIBLE, activity.binding.checkProgress.visibility)
        waitUntil { activity.binding.checkProgress.visibility == View.GONE }
        // After a check that succeeds, retry loads the home URL, not the failed page.
        assertEquals(server.url + "/", shadowOf(webView).lastLoadedUrl)
        // Closing the server makes the next check fail.
        server.close()
        activity.binding.retry.performClick()
        waitUntil { activity.binding.checkProgress.visibility == View.GONE }
        assertEquals(server.url + "/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun pullRefreshesOnlyWhenThePageAllowsIt() {
        val activity = start()
        val container = activity.binding.refreshContainer
        val webView = activity.binding.webView
        // Builds a touch event with down time and event time 0 at x = 10. Only y varies between
        // events.
        fun touch(view: View, action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        // A 290 px downward drag on the refresh container: down at 10, move to 300, up at 300.
        fun pull() = listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
            .forEach { touch(container, it.first, it.second) }
        // An answer that arrives after its gesture ended is dropped, and without it no pull starts.
        touch(webView, MotionEvent.ACTION_DOWN, 10f)
        // This is the callback of the hit-test script sent on ACTION_DOWN. It is answered only
        // after ACTION_UP has ended that gesture.
        val late = shadowOf(webView).lastEvaluatedJavascriptCallback
        touch(webView, MotionEvent.ACTION_UP, 10f)
        late.onReceiveValue("true")
        // The late "true" belongs to a finished gesture, so touchState.flag stays false.
        assertFalse(activity.touchState.flag)
        pull()
        // With the flag unset, the pull triggers no reload.
        assertEquals(0, shadowOf(webView).reloadInvocations)
        // The hit test runs on app pages and its "true" lets the pull start.
        touch(webView, MotionEvent.ACTION_DOWN, 10f)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("elementFromPoint"))
        // Answering "true" while the gesture is still in progress sets the flag that lets the pull
        // reload.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        pull()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertTrue(container.isRefreshing)
    }

    @Test
    fun bottomBarOpensSectionsAndAsksThePageForProfile() {
        val activity = start()
        val webView = activity.binding.webView
        // Child 1, the catalog button, loads /catalog directly.
        activity.binding.bottomBar.getChildAt(1).performClick()
        assertEquals("https://app.example/catalog", shadowOf(webView).lastLoadedUrl)
        // Child 4 first asks the page through JavaScript. An answer of "true" leaves the current
        // page loaded, while "false" makes the activity load /profile itself.
        activity.binding.bottomBar.getChildAt(4).performClick()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals("https://app.example/catalog", shadowOf(webView).lastLoadedUrl)
        activity.binding.bottomBar.getChildAt(4).performClick()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertEquals("https://app.example/profile", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun backClosesAboutThenAsksThePageThenGoesBackOrLeaves() {
        val activity = start()
        val webView = activity.binding.webView
        activity.showAbout()
        // The first back press closes the about screen and does nothing else.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertFalse(activity.aboutVisible)
        shadowOf(webView).pushEntryToHistory("https://app.example/")
        shadowOf(webView).pushEntryToHistory("https://app.example/orders")
        // The about screen's back button runs the same back handling. The page is asked first, and
        // its "false" lets the WebView go back one history entry.
        activity.binding.about.back.performClick()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertEquals(1, shadowOf(webView).goBackInvocations)
        webView.clearHistory()
        activity.onBackPressedDispatcher.onBackPressed()
        // With history cleared and the page answering "null", back finishes the activity.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun insetsPadRootAndSizeBottomBar() {
        val activity = start()
        // A 24 px status bar at the top and a 48 px navigation bar at the bottom.
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
            .build()
        activity.binding.root.dispatchApplyWindowInsets(insets)
        // The root takes the top inset as padding but not the bottom one, which the bottom bar
        // takes instead.
        assertEquals(24, activity.binding.root.paddingTop)
        assertEquals(0, activity.binding.root.paddingBottom)
        assertEquals(48, activity.binding.bottomBar.paddingBottom)
        // The bar height is 56 dp in pixels plus the 48 px navigation inset. At density 1 that
        // gives 104, so the buttons keep their full height above the navigation bar.
        assertEquals((56 * activity.resources.displayMetrics.density).toInt() + 48, activity.binding.bottomBar.layoutParams.height)

        // The shown keyboard lifts the bottom bar above it.
        activity.binding.root.dispatchApplyWindowInsets(
            WindowInsets.Builder(insets).setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build())
        // The bottom padding becomes the 300 px keyboard inset instead of the 48 px navigation
        // inset.
        assertEquals(300, activity.binding.bottomBar.paddingBottom)
    }

    @Test
    fun downloadsGoToDownloadManagerOrToTheUpdateCheck() {
        val activity = start()
        val downloads = shadowOf(activity.binding.webView).downloadListener
        // A blob: download is refused with a toast instead of being queued.
        downloads.onDownloadStart("blob:https://app.example/1", "UA", null, "text/plain", 1)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("нельзя скачать"))
        // An .apk link is not downloaded. It opens the about screen with the update status shown.
        downloads.onDownloadStart("https://app.example/app.apk", "UA", null, null, 1)
        assertTrue(activity.aboutVisible)
        assertTrue(activity.showingUpdateStatus)
        // Stores a cookie for the file's URL so the download request can carry it.
        android.webkit.CookieManager.getInstance().setCookie("https://cdn.example/f.pdf", "s=1")
        downloads.onDownloadStart("https://cdn.example/f.pdf", "Agent/1", null, "application/pdf", 1)
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val headers = shadowOf(manager.getRequest(0)).requestHeaders.associate { it.first to it.second }
        // The queued request copies the user agent given to the listener and the cookies stored
        // for that URL.
        assertEquals(mapOf("User-Agent" to "Agent/1", "Cookie" to "s=1"), headers)
    }

    @Test
    fun fileChooserAndGeolocationAnswerTheirCallbacks() {
        val activity = start()
        val chrome = shadowOf(activity.binding.webView).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Each call opens the chooser with a fresh callback and sets pendingUploadUri after the
        // chooser has started. It then delivers the given result to the chooser's intent.
        fun choose(resultCode: Int, data: Intent?, shot: Uri? = null) {
            chrome.onShowFileChooser(activity.binding.webView, ValueCallback { answers += it?.toList() }, params)
            activity.pendingUploadUri = shot
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, resultCode, data)
        }
        val a = Uri.parse("content://files/a")
        val b = Uri.parse("content://files/b")
        choose(Activity.RESULT_OK, Intent().setData(a))
        choose(Activity.RESULT_OK, Intent().setData(a).also { it.clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } })
        choose(Activity.RESULT_OK, null, shot = b)
        choose(Activity.RESULT_CANCELED, null, shot = b)
        // Single data gives one URI, and clip data gives all its items. With no data,
        // pendingUploadUri is used. A cancel answers null even when a URI is pending.
        assertEquals(listOf(listOf(a), listOf(a, b), listOf(b), null), answers)
        // Every outcome clears filePathCallback, so each callback is answered once.
        assertNull(activity.filePathCallback)

        val granted = mutableListOf<Boolean>()
        // Robolectric delivers permission results as the result of the request-permissions
        // activity, with the names and grant codes in these extras.
        fun answer(names: Array<String>, grant: IntArray) = shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grant),
        )
        // The notification permission asked at start is answered first.
        answer(arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0))
        // Grant code 0 is granted and -1 is denied. Fine denied with coarse granted still allows
        // location, while both denied refuses it.
        for (grant in listOf(intArrayOf(-1, 0), intArrayOf(-1, -1))) {
            chrome.onGeolocationPermissionsShowPrompt("https://app.example", GeolocationPermissions.Callback { _, allow, _ -> granted += allow })
            answer(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), grant)
        }
        assertEquals(listOf(true, false), granted)
    }

    @Test
    fun aboutShowsLogoAndVersionAndOpensSettingsAndPolicy() {
        val activity = start()
        activity.showAbout()
        assertTrue(activity.binding.about.logo.drawable != null)
        // The label shows the app's own version name, 1.3.3, one below the 1.3.4 that the server
        // offers elsewhere.
        assertEquals("Версия 1.3.3", activity.binding.about.version.text.toString())
        activity.binding.about.notificationSettings.performClick()
        // The notification settings button opens the system notification settings for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.binding.about.privacyPolicy.performClick()
        // The privacy policy button closes the about screen and loads the policy page in the
        // WebView.
        assertFalse(activity.aboutVisible)
        assertEquals("https://app.example/privacy-policy", shadowOf(activity.binding.webView).lastLoadedUrl)
    }
}
