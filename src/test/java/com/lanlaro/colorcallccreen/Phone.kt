package com.lanlaro.colorcallccreen

import android.content.pm.PackageManager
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
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        Thread.sleep(20)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }
}

/**
 * Gives the phone a camera, with or without a flash, and opens the main screen; offline
 * unless asked, so that no theme request outlives the test.
 */
fun openMain(withFlash: Boolean = true, online: Boolean = false): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    if (!online) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }
    shadowOf(app.getSystemService(CameraManager::class.java))
        .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, withFlash)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}
