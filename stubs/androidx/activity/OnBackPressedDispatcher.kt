// Stand-in for AndroidX's OnBackPressedDispatcher: onBackPressed() performs a back press.
package androidx.activity

class OnBackPressedDispatcher(private val onBack: Runnable) {
    fun onBackPressed() = onBack.run()
}
