/*
 * Opens the permissions screen under different grants and roles, then reads the outcome from the
 * next started intent, the last permission request and the done images on the buttons. open()
 * moves the clock on by a second before building the activity. drawableOf gives the resource id an
 * ImageView's drawable came from, or null when it has none.
 */
package com.lanlaro.colorcallccreen

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.pm.PackageManager
import android.widget.ImageView
import com.lanlaro.colorcallccreen.activity.MainActivity
import com.lanlaro.colorcallccreen.activity.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    private fun open(): PermissionActivity {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
    }

    private fun drawableOf(activity: Activity, id: Int) =
        activity.findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun alreadyGrantedGoesStraightToMain() {
        // With all four permissions granted before creation, the screen starts MainActivity and
        // finishes without any tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS)
        val activity = open()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun generalButtonAsksAndMarksItselfDone() {
        // one permission granted is not all of them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = open()
        assertFalse(activity.isFinishing)
        activity.findViewById<ImageView>(R.id.allowGeneralPermission).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PermissionActivity.PERMISSION_REQUESTS, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_CONTACTS))

        // A result granting only the first requested permission leaves the general button
        // unmarked. A second result granting every permission then shows done_button.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        assertNotEquals(R.drawable.done_button, drawableOf(activity, R.id.allowGeneralPermission))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(R.drawable.done_button, drawableOf(activity, R.id.allowGeneralPermission))
    }

    @Test
    fun dialerButtonAsksForTheRoleAndGoesOnWhenGiven() {
        val roleManager = RuntimeEnvironment.getApplication().getSystemService(RoleManager::class.java)
        // Registering the dialer role as available lets the tap request it through an activity
        // started for a result.
        shadowOf(roleManager).addAvailableRole(RoleManager.ROLE_DIALER)
        val activity = open()
        activity.findViewById<ImageView>(R.id.allowDefaultDialerPermission).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(activity.REQUEST_CODE_SET_DEFAULT_DIALER, request.requestCode)

        // receiveResult returns RESULT_OK for that same request, as a granted role request would.
        // The button then shows done and MainActivity is started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(R.drawable.done_button, drawableOf(activity, R.id.allowDefaultDialerPermission))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
