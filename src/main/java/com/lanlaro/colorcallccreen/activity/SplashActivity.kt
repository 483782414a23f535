/*
 * Shows a splash screen with a 3-second progress animation while it resolves a set of ad settings
 * held in the companion fields. getOnlineIds first loads cached values from the "bdcPref"
 * preferences, then, if a network is up, overwrites them from a '#'-separated key$value text
 * fetched with OkHttp and saves them back. Every outcome of that step (parsed, failed, no network,
 * thrown) ends in next(). next() may first show a consent dialog for users in the EEA, then
 * goToMain() starts the app-open ad load. goToMain() then either opens StartActivity at once or
 * runs a 15-second countdown that waits for the ad.
 */
package com.lanlaro.colorcallccreen.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.ayoubfletcher.consentsdk.ConsentSDK
import com.lanlaro.colorcallccreen.MyApplication
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.utils.HelperReSizer
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    lateinit var progressBar: ProgressBar
    lateinit var context: Context
    lateinit var sizer:HelperReSizer
    lateinit var logo:ImageView

    /**
     * These initial values hold only until getOnlineIds replaces them with preference values,
     * whose defaults differ. For example, ads_loading_flg_activity becomes "11", and the three
     * colours become "#ffffff", "#ff3940" and "#34304C" on a first launch.
     */
    companion object {
        var ads_loading_flg_activity: String = "0"
        var ads_loading_flg: String = "1"
        var theme_banner: String = "11"
        var banner_permission: String = "11"
        var fullscreen_preload: String = "11"
        var fullscreen_home: String = "11"
        var fullscreen_setcolorcall: String = "11"
        var nativeid_home: String = "11"
        var nativeTextColor: String = "#000000"
        var nativeBtnColor: String = "#00a8ff"
        var nativeBgColor: String = "#ece7ec"
        var appopen: String = "11"
        var appopen_splash: String = "11"
        var pubid: String = "11"
    }

    /**
     * Both are assigned in getOnlineIds; myEdit is later used from OkHttp's callback thread.
     */
    var sharedPreferences: SharedPreferences? = null
    var myEdit: SharedPreferences.Editor? = null

    private var consentSDK: ConsentSDK? = null

    /**
     * init must run before onSuccess, because onSuccess reads the lateinit progressBar and would
     * throw if it were unset. The fetch starts after the animation, so both run at the same time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        sizer=HelperReSizer()
        context = this@SplashActivity
        init()
        onSuccess()
        getOnlineIds()
    }

    private fun init() {
        logo=findViewById(R.id.logo)
        sizer.width=resources.displayMetrics.widthPixels
        sizer.height=resources.displayMetrics.heightPixels
        sizer.setSize(logo,780,494,false)
        progressBar = findViewById(R.id.progressBar)
    }

    fun onSuccess() {

        // The value runs from 0 to the bar's max over 3000 ms. With max 100, the bar reads 50 at
        // 1500 ms, since the default accelerate-decelerate curve is symmetric.
        val progressAnimator = ValueAnimator.ofInt(0, progressBar.max)
        progressAnimator.duration = 3000
        progressAnimator.addUpdateListener { animation -> progressBar.progress = animation.animatedValue as Int }
        progressAnimator.addListener(SplashProgressListener())
        progressAnimator.start()

    }

    fun navigateTo() {
        HelperReSizer.loadInterstitial(applicationContext)
        // The splash activity is not finished here, so it remains on the back stack under
        // StartActivity.
        startActivity(Intent(this@SplashActivity, StartActivity::class.java))

    }

    private fun getOnlineIds() {
        sharedPreferences =  getSharedPreferences("bdcPref", MODE_PRIVATE)
        myEdit = sharedPreferences!!.edit()
        // The non-null defaults make the !! hold on a first launch, where every id key reads "11".
        ads_loading_flg_activity = sharedPreferences!!.getString("ads_loading_flg_activity", "11")!!
        ads_loading_flg = sharedPreferences!!.getString("ads_loading_flg", "11")!!
        theme_banner = sharedPreferences!!.getString("theme_banner", "11")!!
        banner_permission = sharedPreferences!!.getString("banner_permission", "11")!!
        fullscreen_preload = sharedPreferences!!.getString("fullscreen_preload", "11")!!
        nativeid_home = sharedPreferences!!.getString("nativeid_home", "11")!!
        fullscreen_home = sharedPreferences!!.getString("fullscreen_home", "11")!!
        fullscreen_setcolorcall = sharedPreferences!!.getString("fullscreen_setcolorcall", "11")!!
        nativeTextColor = sharedPreferences!!.getString("nativeTextColor", "#ffffff")!!
        nativeBtnColor = sharedPreferences!!.getString("nativeBtnColor", "#ff3940")!!
        nativeBgColor = sharedPreferences!!.getString("nativeBgColor", "#34304C")!!
        appopen_splash = sharedPreferences!!.getString("appopen_splash", "11")!!
        appopen = sharedPreferences!!.getString("appopen", "11")!!
        pubid = sharedPreferences!!.getString("pubid", "11")!!

        // Without a network, next() runs at once with the cached or default values.
        if (isNetworkAvailable()) {
            try {
                val client = OkHttpClient()
                val request: Request = Request.Builder()
                    .url(resources.getString(R.string.urlstr))
                    .build()
                // enqueue delivers callbacks on an OkHttp background thread, which is why each
                // path back to next() goes through runOnUiThread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread { next() }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-2xx response is closed and routed into onFailure, so it continues
                        // exactly like a network error, with the cached values.
                        if (!response.isSuccessful) {
                            response.close()
                            return onFailure(call, IOException("Unexpected code $response"))
                        }
                        val responseHeaders = response.headers()

                        // Headers are only printed to standard output; they play no part in the
                        // parsing.
                        for (i in 0 until responseHeaders.size()) {
                            println(responseHeaders.name(i) + ": " + responseHeaders.value(i))
                        }

                        val responseBody = response.body().string()
                        val sb=responseBody.trim()
                        // Entries are separated by '#', each one as "key$value"
                        val arr = sb.trim { it <= ' ' }.split("#".toRegex()).toTypedArray()
                        for (i in arr.indices) {
                            // For the body "theme_banner$abc#nativeBgColor$112233", theme_banner
                            // becomes "abc" and nativeBgColor becomes "#112233". The colour keys
                            // get a '#' prepended, so their values are expected as bare hex. Keys
                            // not listed here are ignored, and a key missing from the body keeps
                            // its cached value.
                            when (arr[i].split("\\$".toRegex()).toTypedArray()[0].trim()) {
                                "ads_loading_flg" ->
                                    ads_loading_flg =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "theme_banner" ->
                                    theme_banner =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "ads_loading_flg_activity" ->
                                    ads_loading_flg_activity =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "banner_permission" ->
                                    banner_permission =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "fullscreen_preload" ->
                                    fullscreen_preload =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "nativeid_home" ->
                                    nativeid_home =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "fullscreen_home" ->
                                    fullscreen_home =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "fullscreen_setcolorcall" ->
                                    fullscreen_setcolorcall =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "nativeTextColor" ->
                                    nativeTextColor =
                                        "#" + arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "nativeBtnColor" ->
                                    nativeBtnColor =
                                        "#" + arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "nativeBgColor" ->
                                    nativeBgColor =
                                        "#" + arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "appopen_splash" ->
                                    appopen_splash =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                                "appopen" ->
                                    appopen =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()


                                "pubid" ->
                                    pubid =
                                        arr[i].split("\\$".toRegex()).toTypedArray()[1].trim()

                            }
                        }
                        // Every field is written back, including ones the response did not
                        // mention, so the next launch starts from the merged set. commit is
                        // synchronous, so the write finishes on this background thread before
                        // next() is posted.
                        myEdit!!.putString("ads_loading_flg_activity", ads_loading_flg_activity)
                        myEdit!!.putString("ads_loading_flg", ads_loading_flg)
                        myEdit!!.putString("theme_banner", theme_banner)
                        myEdit!!.putString("banner_permission", banner_permission)
                        myEdit!!.putString("fullscreen_preload", fullscreen_preload)
                        myEdit!!.putString("nativeid_home", nativeid_home)
                        myEdit!!.putString("fullscreen_home", fullscreen_home)
                        myEdit!!.putString("fullscreen_setcolorcall", fullscreen_setcolorcall)
                        myEdit!!.putString("nativeTextColor", nativeTextColor)
                        myEdit!!.putString("nativeBtnColor", nativeBtnColor)
                        myEdit!!.putString("nativeBgColor", nativeBgColor)
                        myEdit!!.putString("appopen_splash", appopen_splash)
                        myEdit!!.putString("appopen", appopen)
                        Log.e("TAG", "onResponse: "+appopen)
                        myEdit!!.putString("pubid", pubid)

                        myEdit!!.commit()
                        runOnUiThread { next() }
                    }
                })
            } catch (e: Exception) {
                // This only catches errors raised while building or enqueueing the request, such
                // as Request.Builder.url rejecting a malformed URL string. Exceptions inside the
                // callbacks happen later on another thread and are not caught here.
                next()
            }
        }else{
            next()
        }
    }

    /**
     * initConsentSDK reads pubid, so it has to run here, after getOnlineIds has settled that
     * value.
     */
    fun next() {

        val c = applicationContext
        initConsentSDK(c)
        // The consent check runs only when no earlier consent was recorded, the device is online
        // and the user is located in the EEA. Otherwise the flow goes straight on.
        if ((!isConsentDone()) && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(c)) {

            consentSDK!!.checkConsent(object : ConsentSDK.ConsentCallback {
                override fun onResult(isRequestLocationInEeaOrUnknown: Boolean) {
                    // The flag is saved whatever the result, so later launches skip this dialog.
                    // The dialog is then dismissed before moving on.
                    setPref()
                    ConsentSDK.Builder.dialog.dismiss()
                    goToMain()
                }
            })

        } else {
            goToMain()
        }
    }

    fun goToMain() {

        // appOpenAdManager is assumed non-null. A load starts only when no ad is already held.
        val appOpenAdManager: MyApplication.AppOpenAdManager? = (application as MyApplication).appOpenAdManager
        if (!appOpenAdManager!!.isAdAvailable())
            (application as MyApplication).appOpenAdManager!!.loadAd(this@SplashActivity)

        // The value "11", which is also the preference default, skips waiting and navigates at
        // once. Any other value waits up to 15 seconds for the app-open ad.
        if (!(appopen_splash).equals( "11", ignoreCase = true) ) {
            createTimer(15)
        }else{
            navigateTo()
        }

    }

    private var secondsRemaining: Long = 0

    /**
     * This returns false when there is no active network at all.
     */
    private fun isNetworkAvailable():Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
    private fun initConsentSDK(c: Context) {
        // The consent dialog is built with the publisher id resolved in getOnlineIds and the app's
        // privacy link.
        consentSDK = ConsentSDK.Builder(this@SplashActivity)
            .addCustomLogTag("CUSTOM_TAG")
            .addPrivacyPolicy(getString(R.string.privacy_link))
            .addPublisherId(pubid)
            .build()
    }

    fun setPref() {
        // This writes the same file and key that isConsentDone reads. apply stores the value
        // asynchronously.
        val  preff = getSharedPreferences("consentpreff", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preff.edit()
        editor.putBoolean("isDone", true)
        editor.apply()

    }
    private fun isConsentDone(): Boolean {

        val preff: SharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE)

        return preff.getBoolean("isDone", false)

    }

    private fun createTimer(seconds: Long) {
        // CountDownTimer ticks once at start and then about every 1000 ms. The first tick sees
        // roughly 14990 ms left, so 14 + 1 = 15, which is not below 15, and no check runs. The
        // next tick gives 14, so the checks begin about one second in, giving the ad load a head
        // start.
        val countDownTimer: CountDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick( millisUntilFinished: Long) {

                secondsRemaining = millisUntilFinished / 1000 + 1

                // The checks run in this order: lost network, then a failed ad load, then an
                // available ad. The first one that matches navigates or shows the ad. cancel()
                // then stops later ticks and also skips onFinish.
                if(secondsRemaining < seconds && !isNetworkAvailable()){
                    MyApplication.needToShow = false
                    navigateTo()
                    cancel()
                }else if(secondsRemaining < seconds && (application as MyApplication).appOpenAdManager!!.isFaildLoadingAd){
                    MyApplication.needToShow = false
                    (application as MyApplication).appOpenAdManager!!.isFaildLoadingAd = false
                    navigateTo()
                    cancel()
                }else if (secondsRemaining < seconds && (application as MyApplication).appOpenAdManager!!.isAdAvailable()){
                    if (application is MyApplication) {
                        (application as MyApplication).showAdIfAvailable(
                            this@SplashActivity,
                            SplashTickAdCompleteListener(this@SplashActivity))
                            cancel()
                    } else {

                        MyApplication.needToShow = false
                        navigateTo()
                        cancel()
                    }

                }
            }

            // onFinish is reached only if no tick cancelled the timer within 15 seconds. It makes
            // one last attempt to show the ad, using the finish listener.
            override fun onFinish() {

                secondsRemaining = 0

                if (application is MyApplication) {
                    (application as MyApplication).showAdIfAvailable(
                        this@SplashActivity,
                        SplashFinishAdCompleteListener(this@SplashActivity))
                } else {

                    MyApplication.needToShow = false
                    navigateTo()
                }
            }
        }
        countDownTimer.start()
    }

    /**
     * Back presses do nothing, so the user cannot leave while the fetch, consent check or
     * countdown is still running.
     */
    override fun onBackPressed() {}
}
