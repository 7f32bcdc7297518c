// Stand-in for AndroidX's ComponentActivity: a platform Activity that is a LifecycleOwner (its state
// follows the activity's callbacks) and whose back presses go through its OnBackPressedDispatcher.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

open class ComponentActivity : Activity(), LifecycleOwner {
    private var state = Lifecycle.State.INITIALIZED

    // Nothing in the app observes the lifecycle; it only reads the current state.
    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState: State get() = state
        override fun addObserver(observer: LifecycleObserver) {}
        override fun removeObserver(observer: LifecycleObserver) {}
    }

    val onBackPressedDispatcher = OnBackPressedDispatcher { handleBack() }

    /** What a back press does; by default the screen is left. */
    open fun handleBack() = finish()

    @Deprecated("Back presses go through onBackPressedDispatcher")
    override fun onBackPressed() = onBackPressedDispatcher.onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.CREATED
    }

    override fun onStart() {
        super.onStart()
        state = Lifecycle.State.STARTED
    }

    override fun onResume() {
        super.onResume()
        state = Lifecycle.State.RESUMED
    }

    override fun onPause() {
        state = Lifecycle.State.STARTED
        super.onPause()
    }

    override fun onStop() {
        state = Lifecycle.State.CREATED
        super.onStop()
    }

    override fun onDestroy() {
        state = Lifecycle.State.DESTROYED
        super.onDestroy()
    }
}
