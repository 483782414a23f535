/*
 * Builds the start screen and lets a second of looper time pass before checking that the native ad
 * frame is hidden. It then checks that two quick taps on the start button open the permission
 * screen just once, and that back opens the exit screen.
 */
package com.lanlaro.colorcallccreen

import android.view.View
import com.lanlaro.colorcallccreen.activity.ExitActivity
import com.lanlaro.colorcallccreen.activity.PermissionActivity
import com.lanlaro.colorcallccreen.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun startOpensPermissionsOnceAndBackOpensExit() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flNativeAds).visibility)

        activity.findViewById<View>(R.id.create_name).performClick()
        activity.findViewById<View>(R.id.create_name).performClick()
        assertEquals(PermissionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // nextStartedActivity removes what it returns, so null here means the second tap started
        // nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        activity.onBackPressed()
        assertEquals(ExitActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
