package ru.calvivel.app

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun homeLoads() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("https://app.example/", shadowOf(activity.binding.webView).lastLoadedUrl)
        assertEquals(5, activity.binding.d.childCount)
        assertEquals(View.GONE, activity.binding.b.root.visibility)
    }
}
