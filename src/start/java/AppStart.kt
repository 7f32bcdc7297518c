import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.ShopServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import ru.calvivel.app.MainActivity

/**
 * Starts the app in its host, Robolectric, against the backend stand-in on 127.0.0.1, prints what
 * the screen shows and saves a screenshot to target/screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        ShopServer(File("target/update.apk"), 134, "1.3.4", "Исправления и улучшения").use { server ->
            System.setProperty("service.url", server.url)
            System.setProperty("app.url", server.url + "/")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The update check runs on its own thread and posts its result to the UI thread.
            for (i in 1..50) {
                Thread.sleep(100)
                shadowOf(activity.mainLooper).idle()
                if (!activity.checkingUpdates) break
            }
            val root = activity.window.decorView
            show(root, "")
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
                println("Dialog: " + shadowOf(it).title + " / " + shadowOf(it).message)
            }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/screen.png")
        }
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = when (view) {
            is WebView -> " url=" + shadowOf(view).lastLoadedUrl
            is TextView -> " \"" + view.text + "\""
            else -> ""
        }
        println(indent + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
