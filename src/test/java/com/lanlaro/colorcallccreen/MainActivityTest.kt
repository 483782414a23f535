/*
 * Opens the main screen offline through openMain and checks which fragment is visible, first on
 * arrival and then after each bottom tab click; single() fails unless exactly one fragment is
 * visible.
 */
package com.lanlaro.colorcallccreen

import android.view.View
import com.lanlaro.colorcallccreen.fragment.OnlineVideoFragment
import com.lanlaro.colorcallccreen.fragment.SettingsFragment
import com.lanlaro.colorcallccreen.fragment.TorchFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun themesFirstThenEachTabShowsItsFragment() {
        val activity = openMain().get()
        val shown = { activity.supportFragmentManager.fragments.single { it.isVisible } }
        assertTrue(shown() is OnlineVideoFragment)

        activity.findViewById<View>(R.id.tabTorch).performClick()
        // Idling the main looper runs any pending fragment transaction before the visible fragment
        // is read.
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is TorchFragment)

        activity.findViewById<View>(R.id.tabSettings).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is SettingsFragment)

        activity.findViewById<View>(R.id.tabThemes).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is OnlineVideoFragment)
    }
}
