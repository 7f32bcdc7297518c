/*
 * Holds the main screen's views that the app uses, each looked up by id once, when the binding is
 * constructed. inflate builds the activity_main layout and hands its root to the constructor. The
 * about screen's views are resolved by a nested AboutScreenBinding on the view with id about, so
 * callers reach them through about rather than through root.
 */
package ru.calvivel.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import ru.calvivel.app.R
import ru.calvivel.app.WebContentRefreshLayout

/** The views of activity_main that the app uses. */
class ActivityMainBinding(val root: View) {
    val webView: WebView = root.findViewById(R.id.web_view)
    val refreshContainer: WebContentRefreshLayout = root.findViewById(R.id.refresh_container)
    val loadingHint: View = root.findViewById(R.id.loading_hint)
    val errorScreen: View = root.findViewById(R.id.error_screen)
    val retry: View = root.findViewById(R.id.retry)
    val bottomBar: android.view.ViewGroup = root.findViewById(R.id.bottom_bar)

    /** The progress shown while a connectivity check runs. */
    val checkProgress: View = root.findViewById(R.id.check_progress)
    /**
     * Lookups in AboutScreenBinding search only under this view, not the whole layout.
     */
    val about = AboutScreenBinding(root.findViewById(R.id.about))

    companion object {
        // The null parent means the layout root gets no layout params from a container at
        // inflation time.
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}

/** The views of the about screen. */
class AboutScreenBinding(val root: View) {
    val logo: android.widget.ImageView = root.findViewById(R.id.logo)
    val version: android.widget.TextView = root.findViewById(R.id.version)
    val updateButton: com.google.android.material.button.MaterialButton = root.findViewById(R.id.update_button)
    val updateStatus: android.widget.TextView = root.findViewById(R.id.update_status)
    val updateProgress: View = root.findViewById(R.id.update_progress)
    val notificationSettings: View = root.findViewById(R.id.notification_settings)
    val privacyPolicy: View = root.findViewById(R.id.privacy_policy)
    val back: View = root.findViewById(R.id.about_back)
}
