/*
 * Drives a settings screen whose main control is an on/off switch image backed by the boolean
 * "isServiceOn" in the shared preferences file named by Constants.myPref. onCreateView fetches the
 * preferences, editor and TelecomManager. onViewCreated, onResume and the two switch setters then
 * use them, so they must not run before it. Before Pie a tap flips the stored flag directly. From
 * Pie on, a tap opens the system default-apps screen and onResume recomputes the switch from
 * whether this app is the default dialer. Other rows open a video preview, a more-apps link, a
 * share chooser, a store listing and the policy screen.
 */
package com.lanlaro.colorcallccreen.fragment

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lanlaro.colorcallccreen.MyApplication
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.activity.PlayVideoOnlineActivity
import com.lanlaro.colorcallccreen.activity.PolicyActivity
import com.lanlaro.colorcallccreen.utils.Constants
import com.lanlaro.colorcallccreen.utils.SdkHelper

class SettingsFragment : Fragment() {

    lateinit var activitymain: Activity
    /**
     * Set in onCreateView; every !! use of pref and editor elsewhere assumes that has already run.
     */
    var pref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    var isServiceOn: Boolean = true
    lateinit var telecomManager: TelecomManager
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_settings, container, false)

        // Cleared each time this fragment builds its view.
        MyApplication.needToShow = false
        pref = activity!!.getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)
        editor = pref!!.edit()
        telecomManager = activity!!.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        activitymain = activity as FragmentActivity
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key reads as true, so the switch starts on until a value has been saved.
        isServiceOn = pref!!.getBoolean("isServiceOn", true)
        if(isServiceOn){
            setChecked()
        } else {
            setUnchecked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.previewTV).setOnClickListener {
            val i = Intent(activity, PlayVideoOnlineActivity::class.java)
            // Passes the saved "path" value, or an empty string if none was saved, and asks the
            // player to hide its apply button.
            startActivity(i.putExtra("url", pref!!.getString("path", "")).putExtra("hideApplyButton", true))
        }
        if (SdkHelper.lessThenP()) {
            requireView().findViewById<ImageView>(R.id.serviceSwitch)
                .setOnClickListener {
                    if (!isServiceOn) {
                        setChecked()
                    } else {
                        setUnchecked()
                    }
                }
        } else {
            requireView().findViewById<ImageView>(R.id.serviceSwitch)
                .setOnClickListener {
                    val serviceSelectedIntent = Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                    // The switch is not set here; onResume re-reads the dialer state when the user
                    // comes back from the system screen.
                    startActivityForResult(serviceSelectedIntent, 24)
                }
        }
        requireView().findViewById<ConstraintLayout>(R.id.more).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.more_app))))
        }
        requireView().findViewById<ConstraintLayout>(R.id.share).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
            )
            val appName =  getString(R.string.app_name)
            intent.putExtra(
                Intent.EXTRA_TEXT, "See " + appName + " from - https://play.google.com/store/apps/details?id=" + activity!!.packageName
            )
            startActivity(
                Intent.createChooser(
                    intent,
                    "Share Application"
                )
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.rate).setOnClickListener {
            // Opens the store listing through the market: scheme with request code 115.
            val marketUri: Uri = Uri.parse("market://details?id=" + activity!!.packageName)
            val marketIntent: Intent =
                Intent(Intent.ACTION_VIEW, marketUri)
            startActivityForResult(marketIntent, 115)
        }

        requireView().findViewById<ConstraintLayout>(R.id.privacy).setOnClickListener {
            startActivity(Intent(context, PolicyActivity::class.java))
        }
    }


    /**
     * True unless a check fails. On Q and later, the dialer role must be available and held. Below
     * Q, the device must be Marshmallow or newer and TelecomManager's default dialer package must
     * equal this package. If the activity's package does not start with the context's package, no
     * check runs and the result is true.
     */
    val isDefaultDialer: Boolean
        get() {
            if (activity!!.packageName.startsWith(context!!.packageName)) {
                if (activity!!.packageName.startsWith(context!!.packageName) && SdkHelper.isQPlus()) {
                    val roleManager: RoleManager = activity!!.getSystemService(
                        RoleManager::class.java
                    )!!
                    if (!roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) || !roleManager.isRoleHeld(
                            RoleManager.ROLE_DIALER
                        )
                    ) {
                        return false
                    }
                } else {
                    if (!SdkHelper.isMarshmallowPlus()) {
                        return false
                    }
                    if (telecomManager.defaultDialerPackage != activity!!.packageName) {
                        return false
                    }
                }
            }
            return true
        }

    override fun onResume() {
        super.onResume()
        // Before Pie the switch is the user's own choice, kept in isServiceOn
        if (SdkHelper.lessThenP()) return
        // Re-reading here picks up a change made in the system default-apps screen, and the setter
        // called also saves the new state.
        if (isDefaultDialer) {
            setChecked()
        } else {
            setUnchecked()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 147 is acted on: result code 0 turns the switch on and saves true, and
        // any other result code turns it off.
        if (requestCode == 147) {

            if (resultCode == 0) {
                setChecked()
                editor!!.putBoolean("isServiceOn", true)
                editor!!.apply()
            } else {
                setUnchecked()
            }
        }
    }

    /**
     * Sets the flag, swaps the switch image and saves the flag with apply, which writes
     * asynchronously; requireView throws if this runs while the fragment has no view.
     */
    fun setChecked() {
        isServiceOn = true
            requireView().findViewById<ImageView>(R.id.serviceSwitch).setImageResource(
                R.drawable.on_button_service
            )
        editor!!.putBoolean("isServiceOn", isServiceOn)
        editor!!.apply()
    }

    /**
     * Same steps as setChecked, but stores false and shows the off image.
     */
    fun setUnchecked() {
        isServiceOn = false
            requireView().findViewById<ImageView>(R.id.serviceSwitch).setImageResource(
                R.drawable.off_button_service
            )
        editor!!.putBoolean("isServiceOn", isServiceOn)
        editor!!.apply()
    }
}
