/*
 * Opens the settings tab on an offline main screen and checks where each row sends the user, read
 * from the next started intent. It also checks the service switch image, which follows whether the
 * app holds the dialer role. openSettings idles the looper after the tab click so the fragment is
 * in place.
 */
package com.lanlaro.colorcallccreen

import android.app.role.RoleManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.lanlaro.colorcallccreen.activity.MainActivity
import com.lanlaro.colorcallccreen.activity.PolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private val roleManager = RuntimeEnvironment.getApplication().getSystemService(RoleManager::class.java)

    private fun openSettings(): ActivityController<MainActivity> {
        val controller = openMain()
        controller.get().findViewById<View>(R.id.tabSettings).performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun switchImage(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.serviceSwitch).drawable).createdFromResId

    @Test
    fun serviceSwitchFollowsTheDialerRole() {
        // While the role is available but not held, the switch shows the off image.
        shadowOf(roleManager).addAvailableRole(RoleManager.ROLE_DIALER)
        val controller = openSettings()
        val activity = controller.get()
        assertEquals(R.drawable.off_button_service, switchImage(activity))

        // the role is given in the default-apps settings, and the screen comes back
        shadowOf(roleManager).addHeldRole(RoleManager.ROLE_DIALER)
        // A pause and resume is how the test brings the screen back after the role changes, and
        // the image is read again only afterwards.
        controller.pause().resume()
        assertEquals(R.drawable.on_button_service, switchImage(activity))
        activity.findViewById<View>(R.id.serviceSwitch).performClick()
        // With the role held, tapping the switch opens the system default-apps settings.
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun privacyMoreAppsShareAndRate() {
        val activity = openSettings().get()
        activity.findViewById<View>(R.id.privacy).performClick()
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, policy.component!!.className)
        // The policy intent is given to a real PolicyActivity to check that its WebView loads
        // R.string.privacy_link.
        val page = Robolectric.buildActivity(PolicyActivity::class.java, policy).setup().get()
        assertEquals(page.getString(R.string.privacy_link), shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        activity.findViewById<View>(R.id.more).performClick()
        assertEquals(activity.getString(R.string.more_app), shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Share is a chooser whose EXTRA_INTENT carries the ACTION_SEND intent, read with the
        // typed getParcelableExtra.
        val sent = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)

        activity.findViewById<View>(R.id.rate).performClick()
        // Rate uses a market: URI with the package name, unlike the https store link the exit
        // screen opens.
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
    }
}
