package com.lanlaro.colorcallccreen

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.lanlaro.colorcallccreen.activity.PlayVideoOnlineActivity
import com.lanlaro.colorcallccreen.utils.Constants
import com.lanlaro.colorcallccreen.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayVideoOnlineActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val url = "https://api.example/SamRivers_color_caller_screen/neon.mp4"
    /**
     * Where the download is expected: the URL's last segment under the app's root dir.
     */
    private val local = File(FileUtils.getRootDirPath(app), "neon.mp4")
    private val pref = app.getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)

    private fun preview(intent: Intent): PlayVideoOnlineActivity {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return Robolectric.buildActivity(PlayVideoOnlineActivity::class.java, intent).setup().get()
    }

    /**
     * pos 1 is what must be saved as the theme position once applied.
     */
    private fun theme() = Intent(app, PlayVideoOnlineActivity::class.java).putExtra("url", url).putExtra("pos", 1)
    private fun videoOf(activity: PlayVideoOnlineActivity) =
        shadowOf(activity.findViewById<VideoView>(R.id.video_view)).videoURIString

    @Test
    fun applyDownloadsTheThemeAndSavesIt() {
        val activity = preview(theme())
        // Not downloaded yet, so the preview streams the remote URL.
        assertEquals(url, videoOf(activity))
        activity.findViewById<View>(R.id.apply).performClick()
        // The download runs off the main thread; path is saved only when it ends.
        runUntil { pref.contains("path") }
        assertTrue(local.length() > 0)
        assertEquals(local.absolutePath, pref.getString("path", ""))
        assertEquals(1, pref.getInt("pos", -1))
        assertEquals(R.drawable.btn_applied,
            shadowOf(activity.findViewById<ImageView>(R.id.apply).drawable).createdFromResId)
    }

    @Test
    fun failedDownloadSaysFailed() {
        // Swapping neon for gone gives a URL the server cannot serve.
        val activity = preview(theme().putExtra("url", url.replace("neon", "gone")))
        activity.findViewById<View>(R.id.apply).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertFalse(activity.progressDialog.isShowing)
        // A failed download saves no path.
        assertFalse(pref.contains("path"))
    }

    @Test
    fun alreadyDownloadedPlaysTheFileAndApplies() {
        local.parentFile!!.mkdirs()
        // A one-byte file already counts as downloaded, so the preview plays it.
        local.writeBytes(byteArrayOf(1))
        val activity = preview(theme())
        assertEquals(local.absolutePath, videoOf(activity))
        // Applied with no looper run or wait, so no download is involved.
        activity.findViewById<View>(R.id.apply).performClick()
        assertEquals("Theme Successfully Applied", ShadowToast.getTextOfLatestToast())
        assertEquals(local.absolutePath, pref.getString("path", ""))
        assertEquals(1, pref.getInt("pos", -1))
    }

    @Test
    fun settingsPreviewShowsTheCallerLayoutWithoutApply() {
        // commit rather than apply, so the path is on disk before the settings screen reads it.
        pref.edit().putString("path", local.absolutePath).commit()
        val main = openMain().get()
        main.findViewById<View>(R.id.tabSettings).performClick()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.previewTV).performClick()
        val activity = preview(shadowOf(main).nextStartedActivity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.callerLayout).visibility)
        // Opened from settings, the preview shows the caller layout and hides apply.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.apply).visibility)
    }
}
