/*
 * Opens the torch tab through openMain with a chosen camera setup and reads the torch state from
 * the shadow CameraManager's torch mode for a camera id. torchOn reads camera 0, and timed idles
 * of the main looper let the stroboscope's delayed steps run.
 */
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

    private fun openTorch(withFlash: Boolean, flashCamera: String = "0"): ActivityController<MainActivity> {
        val controller = openMain(withFlash, flashCamera = flashCamera)
        controller.get().findViewById<View>(R.id.tabTorch).performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    @Test
    fun onOffButtonStroboscopeAndPause() {
        val controller = openTorch(withFlash = true)
        val activity = controller.get()
        val tap = { id: Int -> activity.findViewById<View>(id).performClick() }
        tap(R.id.onOffBtn)
        assertTrue(torchOn())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flashLightOn).visibility)
        tap(R.id.onOffBtn)
        assertFalse(torchOn())

        // a speed picked while the torch is off does not light it
        tap(R.id.r3)
        // 700 ms is past one 2000 / 3 ≈ 667 ms step, so a running stroboscope would already have
        // toggled.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertFalse(torchOn())

        // speed 3 toggles the stroboscope every 2000 / 3 ms, however often it is picked
        tap(R.id.onOffBtn)
        tap(R.id.r3)
        // Each 700 ms idle holds exactly one step boundary, since 667, 1333 and 2000 fall one in
        // each of 0-700, 700-1400 and 1400-2100. That is why the expected state alternates.
        for (lit in listOf(true, false, true)) {
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
            assertEquals(lit, torchOn())
        }
        tap(R.id.onOffBtn)
        activity.findViewById<SeekBar>(R.id.stroboscope_bar).progress = 5
        assertEquals("5", activity.findViewById<TextView>(R.id.repeatCount).text.toString())

        tap(R.id.flashlight_btn)
        assertTrue(torchOn())
        // Pausing the activity turns off the torch the flashlight button lit and hides the glow
        // image.
        controller.pause()
        assertFalse(torchOn())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.flashLightOn).visibility)
    }

    @Test
    fun onOffButtonLightsTheCameraThatHasTheFlash() {
        val activity = openTorch(withFlash = true, flashCamera = "1").get()
        activity.findViewById<View>(R.id.onOffBtn).performClick()
        // Only camera 1 has a flash here, so the button must pick that camera rather than assume
        // id 0.
        assertEquals(true, shadowOf(cameraManager).getTorchMode("1"))
    }

    @Test
    fun withoutFlashBothButtonsSayNotAvailable() {
        val activity = openTorch(withFlash = false).get()
        for (button in listOf(R.id.onOffBtn, R.id.flashlight_btn)) {
            // Toasts are reset before each button so the assertion reads only the toast from that
            // tap.
            ShadowToast.reset()
            activity.findViewById<View>(button).performClick()
            assertEquals("Torch not available", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.flashLightOn).visibility)
    }
}
