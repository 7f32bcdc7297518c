/*
 * Dispatches toolbar and about-screen clicks by `kind`. The actions are back navigation, retry,
 * update check or install, opening notification settings, and closing the about screen before
 * loading the privacy page.
 */
package app.webview

import android.content.Intent
import android.provider.Settings
import android.view.View

import ru.calvivel.app.MainActivity

class ClickHandler(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // When the about screen is open it is closed. Otherwise the click goes to
            // the activity's back dispatcher.
            0 -> if (activity.aboutVisible) {
                activity.hideAbout()
            } else {
                activity.onBackPressedDispatcher.onBackPressed()
            }
            // Kind 1 and every unlisted kind both call retry.
            1 -> activity.retry()
            2 -> {
                // With no known release, a click starts a manual check. Once `updateState` holds a
                // release, the click goes straight to the install prompt.
                when (val update = activity.updateState) {
                    null -> activity.checkForUpdates(manual = true, immediatePrompt = true)
                    else -> promptToInstallUpdate(activity, update)
                }
            }
            3 -> {
                // Opens the system notification settings for this app's own package.
                activity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                )
            }
            4 -> {
                // The about screen is hidden before the load so that the page shows over it.
                activity.hideAbout()
                activity.binding.webView.loadUrl("https://app.example/privacy-policy")
            }
            else -> activity.retry()
        }
    }
}
