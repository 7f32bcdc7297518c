/*
 * Routes activity results and plain callbacks by the `kind` given at construction. Kind 0 takes a
 * file-chooser result and hands the picked URIs to `filePathCallback`. Any other kind in
 * `onActivityResult` takes a permission-grant map and answers the pending geolocation request. In
 * `invoke`, kind 5 ends a connectivity check, kind 6 probes a failed URL, and other kinds reload
 * the failed page once that probe reports online.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.connectivity.ConnectivityProbe

import ru.calvivel.app.MainActivity

import k.c1_2

class ActivityCallbacks(val activity: MainActivity, private val kind: Int) : ActivityResultCallback<Any?>,
    n1.j_2, n1.i_2, c1_2, (Any?) -> Any,
    SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val activityResult = result as ActivityResult
                val callback = activity.filePathCallback ?: return
                val results = if (activityResult.resultCode == Activity.RESULT_OK) {
                    val data = activityResult.data
                    when {
                        // Multiple picks arrive in clipData and take priority over the single data
                        // URI. With neither, the result falls back to `pendingUploadUri`, or null
                        // if that is unset too.
                        data?.clipData != null -> Array(data.clipData!!.itemCount) {
                            data.clipData!!.getItemAt(
                                it
                            ).uri
                        }
                        data?.data != null -> arrayOf(data.data!!)
                        else -> activity.pendingUploadUri?.let { arrayOf(it) }
                    }
                } else {
                    null
                }
                // A cancelled chooser yields null. Both fields are cleared after delivery so a
                // later chooser cannot reuse this callback or URI.
                callback.onReceiveValue(results)
                activity.filePathCallback = null
                activity.pendingUploadUri = null
            }

            else -> {
                val grants = result as Map<*, *>
                // Either precise or coarse location is enough. A permission missing from the map
                // reads as null, which is not true, so it counts as denied.
                val granted = grants[Manifest.permission.ACCESS_FINE_LOCATION] == true || grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                activity.geolocationCallback?.let { (origin, callback) ->
                    callback.invoke(origin, granted, false)
                }
                // Cleared even when no request was pending, so each grant result answers at most
                // one request.
                activity.geolocationCallback = null
            }
        }
    }
    override fun invoke(v: Any?): Any {
        when (kind) {
            5 -> {
                val online = v as Boolean
                // Posted with `runOnUiThread` so the views are touched on the main thread,
                // whichever thread delivers the result.
                activity.runOnUiThread {
                    activity.binding.refreshContainer.isRefreshing = false
                    activity.binding.checkProgress.visibility = View.GONE

                    // Home is reloaded only when online and while the about screen is hidden.
                    if (online && activity.binding.about.root.visibility == View.GONE) {
                        activity.navigateTo(MainActivity.homeUrl())
                    }
                }
                // The `(Any?) -> Any` signature needs a non-null return, so Unit is returned.
                return Unit
            }

            6 -> {
                val failedUrl = v as String
                // The failed URL is probed; the kind 7 callback reloads it when it answers.
                ConnectivityProbe.check(activity, failedUrl, ActivityCallbacks(activity, 7))
                return Unit
            }

            else -> {
                val online = v as Boolean
                if (online) {
                    // An offline result does nothing, and the error page stays as it is.
                    activity.runOnUiThread { activity.reloadFailedPage() }
                }
                return Unit
            }
        }
    }
}
