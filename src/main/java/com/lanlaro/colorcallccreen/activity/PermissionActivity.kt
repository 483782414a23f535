/*
 * Holds the user on a permission screen until MainActivity can be opened, asking for runtime
 * permissions, the default-dialer role and, below Pie, notification-listener and overlay access.
 * On creation it checks the runtime permissions without prompting and forwards to MainActivity at
 * once if they are all held. Two image buttons start the requests and share one timestamp that
 * drops taps less than a second apart. Results return through onRequestPermissionsResult and
 * onActivityResult, matched by request code, which mark a button done or open the next settings
 * screen. Apart from the runtime-permission result, which only marks its button, granted paths end
 * in intentMain.
 */
package com.lanlaro.colorcallccreen.activity

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.utils.FileUtils
import com.lanlaro.colorcallccreen.utils.SdkHelper

class PermissionActivity : AppCompatActivity(R.layout.activity_permission) {
    /**
     * Request code for both the role request and the change-dialer screen; onActivityResult acts
     * on it only with RESULT_OK.
     */
    val REQUEST_CODE_SET_DEFAULT_DIALER = 1005
    /**
     * Set by both check methods; true only when every permission checked for the running release
     * is granted.
     */
    private var mStoragePermissionGranted = false
    /**
     * Shared by both buttons, so a tap on either blocks the other for 1000 ms.
     */
    private var mLastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A user who granted everything before is forwarded before the buttons can be used.
        checkPermissionsForIntent();

        findViewById<ImageView>(R.id.allowGeneralPermission).setOnClickListener { view ->
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            checkPermissions();
        }

        findViewById<ImageView>(R.id.allowDefaultDialerPermission).setOnClickListener { view ->
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            // Pie and later use the dialer-role flow; earlier releases chain notification-listener
            // and overlay settings.
            if (SdkHelper.isPiePlus()) {
                grantPermissionForPieOrHigher()
            } else {
                grantPermissionForOreoOrLower()
            }
        }
    }

    private fun grantPermissionForPieOrHigher() {
        if (isDefaultDialer()) {
            intentMain()
        } else {
            launchSetDefaultDialerIntent()
        }
    }

    protected fun launchSetDefaultDialerIntent() {
        // Q and later request the role through RoleManager; earlier releases send TelecomManager's
        // change-dialer action with this package name.
        if (SdkHelper.isQPlus()) {
            val roleManager =
                getSystemService(RoleManager::class.java)
            // If the role is unavailable or already held, nothing is launched and the tap has no
            // visible effect.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) &&
                !roleManager.isRoleHeld(RoleManager.ROLE_DIALER)
            ) {
                val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
                startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER)
            }
        } else {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName
                )

            // With no activity resolving the action the request is skipped, so
            // startActivityForResult cannot throw ActivityNotFoundException.
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER)
            }
        }
    }

    /**
     * Reports whether this app is the default phone app: on Q and later by holding the dialer
     * role, on Marshmallow through Pie by matching TelecomManager's default dialer package with
     * ours, and false on earlier releases.
     */
    fun isDefaultDialer(): Boolean {
        if ((packageName.startsWith(packageName)) && (packageName.startsWith(
                packageName
            ))) {
            if (SdkHelper.isQPlus()) {
                val roleManager =
                    getSystemService(RoleManager::class.java)
                return roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) &&
                        roleManager.isRoleHeld(RoleManager.ROLE_DIALER)
            } else if (SdkHelper.isMarshmallowPlus()) {
                val telecomManager = getTelecomManager()
                return telecomManager.defaultDialerPackage == packageName
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Extension on Context that fetches the telecom service and casts it to TelecomManager.
     */
    fun Context.getTelecomManager() = getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    private fun grantPermissionForOreoOrLower() {
        // The secure setting can be null; the safe call plus != true treats null the same as this
        // package not being listed, and the match is a plain substring test.
        val notificationListener = Settings.Secure.getString(
            contentResolver,
            "enabled_notification_listeners"
        )
        val flatPackageName = applicationContext.packageName
        if (notificationListener?.contains(flatPackageName) != true) {
            val i = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            // Request code 10 makes onActivityResult go on to the overlay check whatever the
            // settings screen returns.
            startActivityForResult(i, 10)
        } else {
            intentMain()
        }
    }

    /**
     * Checks without prompting: Marshmallow through Oreo also require WRITE_EXTERNAL_STORAGE, Pie
     * and later leave it out, and before Marshmallow permissions come with installation, so it
     * forwards at once.
     */
    private fun checkPermissionsForIntent() {
        if (!SdkHelper.isPiePlus() && SdkHelper.isMarshmallowPlus()) {
            mStoragePermissionGranted =
                PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.CALL_PHONE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (mStoragePermissionGranted) {
                // The root directory is made before each move to MainActivity on the granted
                // paths.
                FileUtils.makeRootDir(this)
                intentMain()
            }
        } else if (SdkHelper.isPiePlus()) {
            mStoragePermissionGranted =
                PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.CALL_PHONE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (mStoragePermissionGranted) {
                FileUtils.makeRootDir(this)
                intentMain()
            }
        } else {
            FileUtils.makeRootDir(this)
            intentMain()
        }
    }

    /**
     * Same checks per release as checkPermissionsForIntent, but missing permissions are requested,
     * and the answer arrives in onRequestPermissionsResult under PERMISSION_REQUESTS.
     */
    private fun checkPermissions() {
        if (!SdkHelper.isPiePlus() && SdkHelper.isMarshmallowPlus()) {
            mStoragePermissionGranted =
                PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.CALL_PHONE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (!mStoragePermissionGranted) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS
                    ), PERMISSION_REQUESTS
                )
            } else {
                FileUtils.makeRootDir(this)
                intentMain()
            }
        } else if (SdkHelper.isPiePlus()) {
            mStoragePermissionGranted =
                PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.CALL_PHONE) &&
                        PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (!mStoragePermissionGranted) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS
                    ), PERMISSION_REQUESTS
                )
            } else {
                FileUtils.makeRootDir(this)
                intentMain()
            }
        } else {
            FileUtils.makeRootDir(this)
            intentMain()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUESTS) {
            // grantResults can be empty when the request is interrupted; a partial grant leaves
            // the button as it is and does not navigate, so the user must tap again.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                FileUtils.makeRootDir(this)
                findViewById<ImageView>(R.id.allowGeneralPermission).setImageResource(R.drawable.done_button)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // A cancelled role request leaves the user on this screen with the button unchanged.
        if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER && resultCode == Activity.RESULT_OK) {
            findViewById<ImageView>(R.id.allowDefaultDialerPermission).setImageResource(R.drawable.done_button)
            intentMain()
        }
        // The result code is ignored here, so the overlay step runs whether or not the listener
        // was enabled.
        if (requestCode == 10) {
            getOverlayPermission()

        }
        // Returning from the overlay settings opens MainActivity even if the overlay was not
        // granted.
        if (requestCode == 11) {
            intentMain()
        }
    }

    private fun getOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23, so earlier releases go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // send user to the device settings

                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), 11
                )
            } else {
                intentMain()
            }
        } else {
            intentMain()
        }
    }

    /**
     * finish removes this screen, so Back from MainActivity does not return to it.
     */
    private fun intentMain() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Request code for the runtime-permission dialog, compared in onRequestPermissionsResult.
         */
        const val PERMISSION_REQUESTS = 2
    }
}
