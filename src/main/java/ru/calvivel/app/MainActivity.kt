/*
 * Hosts the site in a WebView and wires it to the bottom bar, error screen, pull-to-refresh, about
 * screen, file chooser, geolocation, network changes, deep links and the app's update check and
 * install. onCreate builds the views and helpers, registers for network changes, starts the update
 * check and job, and then opens a deep link or the home page. The WebView client's callbacks drive
 * the loading flag, the error screen and the bottom bar selection. Helper objects created with a
 * numeric kind call back into this activity's public fields and methods, so these fields are state
 * shared with them.
 */
package ru.calvivel.app

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import app.connectivity.ConnectivityProbe
import app.connectivity.NetworkListener
import app.connectivity.NetworkMonitor
import app.push.UpdateRequest
import app.tasks.ActivityFileTask
import app.webview.ActivityCallbacks
import app.webview.ActivityTask
import app.webview.AppUpdater
import app.webview.AssetLoader
import app.webview.BackCallbackHolder
import app.webview.CategoryRegistry
import app.webview.ClickHandler
import app.webview.DomainChecks
import app.webview.DownloadHandler
import app.webview.InsetsListener
import app.webview.JsResultCallback
import app.webview.LogoutAction
import app.webview.PendingUrlLoadTask
import app.webview.Section
import app.webview.TimedFlag
import app.webview.UpdateRelease
import app.webview.UpdateStatusRunnable
import app.webview.WebViewTouchListener
import compat.InsetsSnapshot
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import ru.calvivel.app.databinding.ActivityMainBinding
import stream.StreamUtils
import util.IoUtils

/**
 * The shop's site in a WebView, with a bottom bar, an error screen, pull-to-refresh and an about
 * screen with the update check.
 */
class MainActivity : ComponentActivity(), NetworkListener {
    /**
     * Set in onCreate; nothing that touches views may run earlier.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    lateinit var networkMonitor: NetworkMonitor

    /** The refresh hit test's answer for the latest touch. */
    val touchState = TimedFlag()
    val refreshHitTestScript = AssetLoader(this, 0)
    val backState = BackCallbackHolder(this)
    /**
     * True from a page start until hideLoadingState.
     */
    var loadingShown = false
    /**
     * Set by a main-frame load error and cleared by navigateTo. The refresh action and
     * onNetworkChanged read it.
     */
    var failed = false
    var aboutVisible = false

    /** Set while the push choice dialog or its request is pending. */
    @JvmField var pushDialogPending = false
    var pendingUrlLoaded = false
    /**
     * The WebView's open file-chooser request, answered once through ActivityCallbacks kind 0.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var pendingUploadUri: Uri? = null
    /**
     * The origin and callback that wait for the location permission result; a second prompt before
     * the answer replaces the first.
     */
    var geolocationCallback: Pair<String, GeolocationPermissions.Callback>? = null
    var updateState: UpdateRelease? = null
    /**
     * Set before the check's worker thread starts; while it is set, checkForUpdates starts no new
     * check.
     */
    var checkingUpdates = false
    var showingUpdateStatus = false
    @JvmField var pendingUpdateFile: File? = null
    /**
     * The URL of the latest main-frame error.
     */
    private var failedUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        networkMonitor = NetworkMonitor(this, this)
        networkMonitor.register()
        IoUtils.createChannels(this)
        // Asked only while not yet granted. onRequestPermissionsResult acts on the location code
        // alone, so this answer needs no handling there.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        }
        setUpWebView()
        setUpBottomBar()
        setUpAbout()
        binding.refreshContainer.childScrollUpCallback = ActivityCallbacks(this, 5)
        // On the error screen, pulling retries through a connectivity probe instead of reloading
        // the failed page.
        binding.refreshContainer.onRefresh = Runnable { if (failed) retry() else binding.webView.reload() }
        binding.retry.setOnClickListener(ClickHandler(this, 1))
        val insets = InsetsListener(dp(56), 0, this)
        // Insets are wrapped for the listener and unwrapped from its answer, so the listener
        // decides what the root passes on.
        binding.root.setOnApplyWindowInsetsListener { view, windowInsets ->
            insets.onApplyInsets(view, InsetsSnapshot(windowInsets)).impl
        }
        // The automatic check shows no progress on the about screen.
        checkForUpdates(manual = false, immediatePrompt = false)
        scheduleUpdateJob()
        offerPendingUpdate()
        openDeepLink(intent)
        // runOnUiThread runs its task at once on the main thread, so the deep-link task has
        // already run by this check.
        if (!pendingUrlLoaded) navigateTo(homeUrl())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Defaults to success so that ordinary intents such as deep links skip the installer
        // branch. An installer status of pending user action carries the confirm screen in
        // EXTRA_INTENT.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            startActivity(intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
        }
        openDeepLink(intent)
    }

    override fun onDestroy() {
        // Unregistered before super so that no network change reaches a destroyed activity.
        networkMonitor.unregister()
        super.onDestroy()
    }

    private fun openDeepLink(intent: Intent?) {
        // An intent without a deep_link extra, or no intent at all, is ignored.
        val link = intent?.getStringExtra("deep_link") ?: return
        runOnUiThread(PendingUrlLoadTask(this, binding.webView, Uri.parse(link)))
    }

    private fun setUpWebView() {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.webViewClient = object : WebViewClient() {
            // True keeps the WebView from loading the link; false lets it load inside.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = openOutside(request.url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadingShown = true
                // Posted for 1500 ms later. Nothing here removes it when the page finishes first.
                binding.root.postDelayed(ActivityTask(this@MainActivity, 2), LOADING_HINT_DELAY_MS)
            }

            override fun onPageFinished(view: WebView, url: String) = onPageLoaded(view, Uri.parse(url))

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
                // Failures of images, scripts and other subresources leave the page as it is.
                if (!request.isForMainFrame) return
                failed = true
                failedUrl = request.url.toString()
                hideLoadingState()
                binding.errorScreen.visibility = View.VISIBLE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean {
                // A chooser still open gets null first, so the WebView is not left waiting on it.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                // A camera shot is written to this entry; it is the result when the camera returns no data.
                pendingUploadUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                val chooser = Intent.createChooser(params.createIntent(), null)
                // insert can return null, and then the chooser offers no camera.
                pendingUploadUri?.let {
                    val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, it)
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
                }
                // The answer comes back through onActivityResult with REQUEST_FILES.
                startActivityForResult(chooser, REQUEST_FILES)
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Held until onRequestPermissionsResult passes the grants to ActivityCallbacks
                // kind 1.
                geolocationCallback = origin to callback
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_LOCATION,
                )
            }
        }
        webView.setDownloadListener(DownloadHandler(this))
        webView.setOnTouchListener(WebViewTouchListener(this, webView))
    }

    /** Keeps the app host, YooKassa and the trusted auth hosts inside; other links open outside. */
    private fun openOutside(uri: Uri): Boolean {
        val url = uri.toString()
        // Matches "logout" anywhere in the path of an app-host link, so "/account/logout-all"
        // matches too.
        if (isAppHost(uri) && uri.path.orEmpty().contains("logout")) {
            // The push token is unregistered first; LogoutAction then loads the link.
            val prefs = getSharedPreferences(StreamUtils.PREFERENCES, Context.MODE_PRIVATE)
            // Missing preferences become empty values, giving "token=&installation_id=".
            val body = "token=" + URLEncoder.encode(prefs.getString("token", null).orEmpty(), "UTF-8") +
                "&installation_id=" + URLEncoder.encode(prefs.getString("installation_id", null).orEmpty(), "UTF-8")
            val request = UpdateRequest(
                LogoutAction(this, binding.webView, uri),
                CookieManager.getInstance().getCookie(url).orEmpty(),
                body,
            )
            // The request runs off the main thread. Returning true keeps the WebView from loading
            // the link now.
            Thread { request() }.start()
            return true
        }
        // The host is lowercased before the set lookup. A link without a host is not matched by
        // this test.
        if (isAppHost(uri) || DomainChecks.isYookassaHost(url, uri.host) ||
            uri.host?.lowercase() in DomainChecks.trustedAuthHosts
        ) return false
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // No app opens this link; the page stays.
        }
        // Always true, so the WebView never loads a foreign link itself, whether or not an app
        // opened it.
        return true
    }

    private fun onPageLoaded(view: WebView, uri: Uri) {
        ActivityTask(this, 3).run()
        // AssetLoader kind 2 must yield a String; its script runs after every page load and its
        // result is ignored.
        view.evaluateJavascript(AssetLoader(this, 2).invoke() as String, null)
        val section = sectionOf(uri)
        for (i in 0 until binding.bottomBar.childCount) {
            val button = binding.bottomBar.getChildAt(i) as Button
            // No button is tagged NONE, so a page outside the app clears every selection.
            button.isSelected = button.tag == section
            button.setTextColor(if (button.isSelected) 0xFF2E7D32.toInt() else 0xFF616161.toInt())
        }
        // The push choice is asked once a signed-in app page has loaded.
        if (isAppHost(uri) && !CookieManager.getInstance().getCookie(uri.toString()).isNullOrBlank()) {
            ActivityTask(this, 1).run()
        }
    }

    private fun sectionOf(uri: Uri): Section {
        if (!isAppHost(uri)) return Section.NONE
        // Uri.pathSegments drops empty segments, so the site root gives no segment and maps to
        // HOME. The empty first entry of SECTION_PATHS is never matched by indexOf.
        val first = uri.pathSegments.firstOrNull() ?: return Section.HOME
        if (first in CategoryRegistry.CATEGORY_SLUGS) return Section.CATALOG
        val index = SECTION_PATHS.indexOf(first)
        // Works only while Section's first five constants follow the order of SECTION_PATHS. For
        // example, "/orders/7" gives index 3 and so the fourth constant. An unknown segment gives
        // NONE.
        return if (index >= 0) Section.values()[index] else Section.NONE
    }

    private fun setUpBottomBar() {
        for (section in Section.values()) {
            if (section == Section.NONE) continue
            val button = Button(this)
            // Ordinals index SECTION_TITLES and SECTION_PATHS; NONE is skipped above, so it is
            // never looked up.
            button.text = SECTION_TITLES[section.ordinal]
            button.tag = section
            button.setTextColor(0xFF616161.toInt())
            button.isAllCaps = false
            button.textSize = 10f
            button.setPadding(0, 0, 0, 0)
            button.setOnClickListener {
                if (section == Section.PROFILE) {
                    // Profile asks the page to open it through its script; JsResultCallback kind 0
                    // gets the boolean result.
                    binding.webView.evaluateJavascript(PROFILE_SCRIPT, JsResultCallback(this, 0))
                } else {
                    navigateTo(homeUrl() + SECTION_PATHS[section.ordinal])
                }
            }
            // Width 0 with weight 1 gives every button an equal share of the bar.
            binding.bottomBar.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun setUpAbout() {
        val about = binding.about
        // AssetLoader kind 1 must yield a Drawable.
        about.logo.setImageDrawable(AssetLoader(this, 1).invoke() as Drawable)
        about.version.text = "Версия " + packageManager.getPackageInfo(packageName, 0).versionName
        about.updateButton.setOnClickListener(ClickHandler(this, 2))
        about.notificationSettings.setOnClickListener(ClickHandler(this, 3))
        about.privacyPolicy.setOnClickListener(ClickHandler(this, 4))
        about.back.setOnClickListener(ClickHandler(this, 0))
    }

    private fun scheduleUpdateJob() {
        val scheduler = getSystemService(JobScheduler::class.java)
        // An existing job is kept, so launches do not reschedule it. The job runs every 12 hours
        // on any network.
        if (scheduler.getPendingJob(UPDATE_JOB_ID) != null) return
        val job = JobInfo.Builder(UPDATE_JOB_ID, ComponentName(this, UpdateJobService::class.java))
            .setPeriodic(TimeUnit.HOURS.toMillis(12))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        scheduler.schedule(job)
    }

    private fun offerPendingUpdate() {
        val name = getSharedPreferences("calvivel_app_updates", Context.MODE_PRIVATE).getString("pending_apk", null)
        // With no recorded name there is nothing to offer.
        val apk = File(File(cacheDir, "updates"), name ?: return)
        val archive = packageManager.getPackageArchiveInfo(apk.path, 0) ?: return
        // Offered only when the archive is newer: 43 against an installed 42 shows the dialog,
        // while 42 or lower does nothing. An unparsable archive returned earlier.
        if (archive.longVersionCode > packageManager.getPackageInfo(packageName, 0).longVersionCode) {
            ActivityFileTask(this, apk, 0).run()
        }
    }

    fun navigateTo(url: String) {
        // Leaves the error state before loading, so a new failure can set it again.
        failed = false
        binding.errorScreen.visibility = View.GONE
        binding.webView.loadUrl(url)
    }

    fun hideLoadingState() {
        loadingShown = false
        binding.loadingHint.visibility = View.GONE
        // Also stops the pull-to-refresh spinner.
        binding.refreshContainer.isRefreshing = false
    }

    fun showAbout() {
        aboutVisible = true
        binding.about.root.visibility = View.VISIBLE
    }

    fun hideAbout() {
        aboutVisible = false
        binding.about.root.visibility = View.GONE
    }

    /** One check at a time; a manual one shows its progress and result on the about screen. */
    fun checkForUpdates(manual: Boolean, immediatePrompt: Boolean) {
        // The manual status views are shown even when a check is already running. A tap during the
        // automatic check still shows progress and then returns below.
        if (manual) {
            showingUpdateStatus = true
            binding.about.updateProgress.visibility = View.VISIBLE
            binding.about.updateButton.isEnabled = false
        }
        if (checkingUpdates) return
        checkingUpdates = true
        Thread {
            // Blocks on the network on this worker thread; the result (release, null or Failure)
            // is posted to the main thread.
            val result = AppUpdater.checkRelease(this)
            runOnUiThread(UpdateStatusRunnable(this, result, immediatePrompt))
        }.start()
    }

    /** Retry: probes the home page; ActivityCallbacks 5 goes home when online. */
    fun retry() {
        binding.checkProgress.visibility = View.VISIBLE
        // The probe calls ActivityCallbacks kind 5 on its own thread, not the main one.
        ConnectivityProbe.check(this, homeUrl(), ActivityCallbacks(this, 5))
    }

    /** Reloads the page that failed. */
    fun reloadFailedPage() = navigateTo(failedUrl ?: homeUrl())

    /**
     * Network changes arrive off the main thread, so the check hops there before reading views and
     * state.
     */
    override fun onNetworkChanged() = runOnUiThread {
        val url = failedUrl
        // Acts only while the error screen is up, a failed URL exists and a network is connected.
        if (failed && url != null && networkMonitor.isAvailable()) ActivityCallbacks(this, 6).invoke(url)
    }

    override fun handleBack() {
        // The about screen closes only while backState is enabled; otherwise the page script gets
        // the back press.
        if (backState.enabled && aboutVisible) {
            hideAbout()
        } else {
            // JsResultCallback kind 1 gets whether the page handled the back press.
            binding.webView.evaluateJavascript(BACK_SCRIPT, JsResultCallback(this, 1))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FILES) ActivityCallbacks(this, 0).onActivityResult(ActivityResult(resultCode, data))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION) {
            // Pairs each permission with its grant. Fine location denied and coarse granted gives
            // {FINE: false, COARSE: true}, and a cancelled request gives an empty map.
            ActivityCallbacks(this, 1).onActivityResult(permissions.indices.associate {
                permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED)
            })
        }
    }

    /**
     * Converts dp to whole pixels: 56 at density 2.75 gives 154.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    companion object {
        // The three request codes must differ, because the result callbacks tell requests apart by
        // them alone.
        private const val REQUEST_FILES = 1
        private const val REQUEST_LOCATION = 2
        private const val REQUEST_NOTIFICATIONS = 3
        // The same id is both looked up and scheduled, which keeps a single periodic job.
        private const val UPDATE_JOB_ID = 1
        private const val LOADING_HINT_DELAY_MS = 1500L
        // !! makes the result a boolean: true only when the page defines the function and it
        // returns a truthy value.
        private const val BACK_SCRIPT = "!!(window.calvivelBack && window.calvivelBack())"
        private const val PROFILE_SCRIPT = "!!(window.calvivelOpenProfile && window.calvivelOpenProfile())"
        // Paths and titles run in Section order, one entry per bar button.
        private val SECTION_PATHS = listOf("", "catalog", "messages", "orders", "profile")
        private val SECTION_TITLES = listOf("Главная", "Каталог", "Сообщения", "Заказы", "Профиль")

        /** The app's site (setting app.url). */
        fun homeUrl(): String = System.getProperty("app.url", "https://app.example/")

        /** The shop's service (setting service.url). */
        fun serviceUrl(): String = System.getProperty("service.url", "https://service.example")

        fun isAppHost(uri: Uri) = DomainChecks.isAppHost(uri.toString(), uri.host)

        /** History back, else the screen is left. */
        fun handleBackPress(activity: MainActivity) {
            val webView = activity.binding.webView
            if (webView.canGoBack()) webView.goBack() else activity.finish()
        }
    }
}
