package com.lanlaro.colorcallccreen

import android.hardware.camera2.CameraManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.lanlaro.colorcallccreen.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TorchFragmentTest {

    private val cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    private fun torchOn() = shadowOf(cameraManager).getTorchMode("0")

    private fun openTorch(withFlash: Boolean): ActivityController<MainActivity> {
        val controller = openMain(withFlash)
        controller.get().findViewById<View>(R.id.tabTorch).performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    @Test
    fun onOffButtonStroboscopeAndPause() {
        val controller = openTorch(withFlash = true)
        val activity = controller.get()
        activity.findViewById<View>(R.id.onOffBtn).performClick()
        assertTrue(torchOn())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flashLightOn).visibility)
        activity.findViewById<View>(R.id.onOffBtn).performClick()
        assertFalse(torchOn())

        // speed 3 toggles the torch every 2000 / 3 ms
        activity.findViewById<View>(R.id.r3).performClick()
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertTrue(torchOn())
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertFalse(torchOn())
        activity.findViewById<SeekBar>(R.id.stroboscope_bar).progress = 5
        assertEquals("5", activity.findViewById<TextView>(R.id.repeatCount).text.toString())

        activity.findViewById<View>(R.id.flashlight_btn).performClick()
        assertTrue(torchOn())
        controller.pause()
        assertFalse(torchOn())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.flashLightOn).visibility)
    }

    @Test
    fun flashButtonWithoutFlashSaysNotAvailable() {
        val activity = openTorch(withFlash = false).get()
        activity.findViewById<View>(R.id.flashlight_btn).performClick()
        assertEquals("Torch not available", ShadowToast.getTextOfLatestToast())
    }
}
