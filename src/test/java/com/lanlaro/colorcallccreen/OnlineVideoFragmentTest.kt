/*
 * Tests the themes list against the server. openMain(online = true) lets the fragment fetch the
 * list, runUntil pumps the main looper while request threads work, and results are read from the
 * adapter, shared preferences, the downloaded file and the next started intent.
 * WrongPasswordActivity changes only the password string, so the same fragment sends a request the
 * server refuses.
 */
package com.lanlaro.colorcallccreen

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.lanlaro.colorcallccreen.activity.PlayVideoOnlineActivity
import com.lanlaro.colorcallccreen.adapter.OnlineVideoAdapter
import com.lanlaro.colorcallccreen.fragment.OnlineVideoFragment
import com.lanlaro.colorcallccreen.utils.Constants
import com.lanlaro.colorcallccreen.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Hosts the themes list with a password that the server refuses. */
class WrongPasswordActivity : FragmentActivity() {
    /**
     * Built lazily from super.getResources(), so the wrapper shares the real assets, metrics and
     * configuration; every getString id other than R.string._password resolves as before.
     */
    private val wrongPassword by lazy {
        val real = super.getResources()
        object : Resources(real.assets, real.displayMetrics, real.configuration) {
            override fun getString(id: Int) = if (id == R.string._password) "wrong" else real.getString(id)
        }
    }

    override fun getResources(): Resources = wrongPassword
}

@RunWith(RobolectricTestRunner::class)
class OnlineVideoFragmentTest {

    @Test
    fun listsTheServerThemesAppliesTheFirstAndOpensATappedOne() {
        val activity = openMain(online = true).get()
        val recycler = activity.findViewById<RecyclerView>(R.id.onlineVideoRecycler)
        val pref = activity.getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)
        // The list counts as done only once the adapter is set and firstTime has turned false, the
        // point at which the asserts below expect the first theme's file and path to be saved.
        runUntil { recycler.adapter != null && !pref.getBoolean("firstTime", true) }
        val posts = (recycler.adapter as OnlineVideoAdapter).pojo.data.posts
        assertEquals(listOf("aurora.mp4", "neon.mp4"), posts.map { Constants.getFileName(it.file_name) })
        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        val first = File(FileUtils.getRootDirPath(activity), "aurora.mp4")
        assertTrue(first.length() > 0)
        assertEquals(first.absolutePath, pref.getString("path", ""))
        assertEquals(0, pref.getInt("pos", -1))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        runUntil { recycler.findViewHolderForAdapterPosition(1) != null }
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        var opened: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so the one found is kept in opened
        // for the asserts below.
        runUntil { opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(PlayVideoOnlineActivity::class.java.name, opened!!.component!!.className)
        assertEquals(posts[1].file_name, opened!!.getStringExtra("url"))
        assertEquals(1, opened!!.getIntExtra("pos", -1))
    }

    @Test
    fun refusedRequestSaysFailed() {
        val activity = Robolectric.buildActivity(WrongPasswordActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, OnlineVideoFragment()).commitNow()
        // A refusal ends in a Failed toast, with the latest dialog no longer showing.
        runUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leavingBeforeTheListArrivesIsQuiet() {
        // With drawn = false the activity is only created, started and resumed, with no looper
        // run, so it is destroyed before any reply can be taken in. The three-second wait then
        // gives a late reply time to arrive, and the test passes only if nothing throws.
        openMain(online = true, drawn = false).pause().stop().destroy()
        val end = System.currentTimeMillis() + 3000
        runUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun resumingAgainKeepsOneRequestQueue() {
        // Live Volley NetworkDispatcher threads are counted across the whole JVM before and after,
        // so threads left by earlier tests cancel out.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive } }
        val before = dispatchers()
        val controller = openMain(online = true)
        val recycler = controller.get().findViewById<RecyclerView>(R.id.onlineVideoRecycler)
        val pref = controller.get().getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)
        runUntil { recycler.adapter != null && !pref.getBoolean("firstTime", true) }
        // Each pause and resume must put a new adapter in place. Waiting on identity (!==) tells
        // the refetched list from the one already shown.
        repeat(2) {
            val shown = recycler.adapter
            controller.pause().resume()
            runUntil { recycler.adapter !== shown }
        }
        // one queue's four network threads, not four more at each resume
        assertTrue(dispatchers() - before <= 4)
    }

    @Test
    fun noNetworkSaysNoNetwork() {
        openMain()
        // openMain clears the active network by default, and the toast is already there after
        // setup, with no looper pumping.
        assertEquals("No network", ShadowToast.getTextOfLatestToast())
    }
}
