/*
 * Drives the exit screen through Robolectric by tapping star views, submit and the exit image.
 * Star images are read back through each drawable's source resource id, and other effects are
 * checked through the next started intent, the latest toast and a security manager that catches
 * the exit call. The activity is a field, so JUnit builds a fresh one for each test.
 */
package com.lanlaro.colorcallccreen

import android.content.Intent
import android.view.View
import com.lanlaro.colorcallccreen.activity.ExitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class ExitActivityTest {

    private val activity = Robolectric.buildActivity(ExitActivity::class.java).setup().get()

    @Test
    fun starsThenSubmitOpensTheStorePage() {
        // Tapping the fourth star shows the star row and marks star four pressed while star five
        // stays unpressed.
        activity.findViewById<View>(R.id.s4).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.starContainer).visibility)
        assertEquals(R.drawable.star_pressed, shadowOf(activity.s4!!.drawable).createdFromResId)
        assertEquals(R.drawable.star_unpressed, shadowOf(activity.s5!!.drawable).createdFromResId)

        activity.findViewById<View>(R.id.submit).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, store.dataString)
        // Once submit has opened the store page, star four reads unpressed again, so the selection
        // is cleared after sending.
        assertEquals(R.drawable.star_unpressed, shadowOf(activity.s4!!.drawable).createdFromResId)
    }

    @Test
    fun submitWithoutAStarAsksForOne() {
        activity.findViewById<View>(R.id.submit).performClick()
        assertEquals("Please Select at least one Star.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun exitClosesTheApp() {
        val exits = mutableListOf<Int>()
        // The manager records each status passed to System.exit and throws, so the exit stops
        // there instead of ending the test JVM. The empty checkPermission is what lets the finally
        // block set the manager back to null.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit refused by the test")
            }
        })
        try {
            activity.findViewById<View>(R.id.exitImage).performClick()
        } finally {
            System.setSecurityManager(null)
        }
        // The click returned normally, so the SecurityException was swallowed before reaching the
        // test, and exactly one exit with status 0 was asked for.
        assertEquals(listOf(0), exits)
        assertTrue(activity.isFinishing)
    }
}
