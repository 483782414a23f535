package com.lanlaro.colorcallccreen

import android.app.Activity
import com.lanlaro.colorcallccreen.activity.SplashActivity
import com.lanlaro.colorcallccreen.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app as the phone would (not a test): `mvn -B test -Dtest=LaunchApp`.
 * Launches SplashActivity, runs the main looper, opens each activity that the app
 * starts and prints it, until the app rests on the start screen.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        // Sends the app's Log output to the console alongside the printed screen names.
        ShadowLog.stream = System.out
        println("Opening SplashActivity")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        runUntil {
            // Each started intent is taken once; null means no screen was started this turn.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent != null) {
                // Builds whichever activity the intent names, with that intent, so its extras
                // reach it.
                val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                println("Opening " + screen.simpleName)
                activity = Robolectric.buildActivity(screen, intent).setup().get()
            }
            // Stops once StartActivity is current; runUntil fails after 20 seconds otherwise.
            activity is StartActivity
        }
        println("Resting on StartActivity")
    }
}
