package com.lanlaro.colorcallccreen

import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import com.lanlaro.colorcallccreen.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main looper as the phone would, while the app's background threads work, until [done]. */
fun runUntil(done: () -> Boolean) {
    // A 20-second cap; the assertion fails the test instead of letting it hang.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        // The sleep gives background threads time to post, then 100 ms of main-looper time runs
        // what they posted.
        Thread.sleep(20)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }
}

/**
 * Gives the phone a camera, with or without a flash (held by a second camera where [flashCamera]
 * says so), and opens the main screen; offline unless asked, so that no theme request outlives the test.
 * Not [drawn], it is only resumed, with no run of the main looper that could take a reply in.
 */
fun openMain(withFlash: Boolean = true, online: Boolean = false, flashCamera: String = "0",
             drawn: Boolean = true): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    if (!online) {
        // A null active network reads as offline to the app.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }
    // Camera "0" is always added; the set keeps it once when flashCamera is also "0". With
    // flashCamera "1", "0" has no flash and "1" has it.
    for (id in setOf("0", flashCamera)) {
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, withFlash && id == flashCamera)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, camera)
    }
    // The flash feature follows withFlash, whichever camera holds the flash.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, withFlash)
    val main = Robolectric.buildActivity(MainActivity::class.java)
    // setup goes on past resume to postCreate and making the window visible.
    return if (drawn) main.setup() else main.create().start().resume()
}
