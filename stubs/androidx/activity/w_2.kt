// Stand-in for AndroidX's OnBackPressedDispatcher: c() performs a back press.
package androidx.activity

class w_2(private val onBack: Runnable) {
    fun c() = onBack.run()
}
