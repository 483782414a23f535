/*
 * Runs the splash screen against the settings server and checks which screen comes next and what
 * is saved. splashOpensStart builds the splash, pumps the looper until an activity is started and
 * requires StartActivity. saved opens a preferences file by name, and nextScreen removes the
 * application's next started intent, giving null when there is none.
 */
package com.lanlaro.colorcallccreen

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import com.lanlaro.colorcallccreen.activity.SplashActivity
import com.lanlaro.colorcallccreen.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private fun saved(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
    private fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.className

    private fun splashOpensStart() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: String? = null
        runUntil { next = nextScreen(); next != null }
        assertEquals(StartActivity::class.java.name, next)
    }

    @Test
    fun fetchesAndSavesTheSettingsThenGoesOnPastTheAppOpenAd() {
        splashOpensStart()
        // The fetched settings land in bdcPref, here the native ad background colour.
        assertEquals("#34304C", saved("bdcPref").getString("nativeBgColor", null))
        // appopen_splash is not "11": the app-open ad was tried, found no fill, and the splash went on
        assertEquals("ca-app-pub-3940256099942544/3419835294", saved("bdcPref").getString("appopen_splash", null))
    }

    @Test
    fun serverErrorGoesOn() {
        // the server answers 404 while its settings file is away
        val settings = File("stubs/server/data/SamRivers_color_caller_screen/ads_settings.txt")
        // The test means nothing unless the rename succeeds, and finally renames the file back so
        // later tests still get the settings even when this one fails.
        val away = File(settings.path + ".away")
        assertTrue(settings.renameTo(away))
        try {
            splashOpensStart()
        } finally {
            away.renameTo(settings)
        }
        // An error reply still leads to StartActivity but saves nothing in bdcPref.
        assertTrue(saved("bdcPref").all.isEmpty())
    }

    @Test
    fun offlineGoesStraightOn() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Offline, StartActivity is started during setup itself, with no looper pumping.
        assertEquals(StartActivity::class.java.name, nextScreen())
        assertTrue(saved("bdcPref").all.isEmpty())
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun eeaUserIsAskedForConsentOnce() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        runUntil { ShadowDialog.getLatestDialog() != null }
        // While the dialog is up, no screen has been started yet.
        assertNull(nextScreen())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Agreeing stores isDone in consentpreff before the splash goes on.
        assertTrue(saved("consentpreff").getBoolean("isDone", false))
        var next: String? = null
        runUntil { next = nextScreen(); next != null }
        assertEquals(StartActivity::class.java.name, next)

        // A second splash run must not ask again, so exactly one dialog is shown across the whole
        // test.
        splashOpensStart()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
