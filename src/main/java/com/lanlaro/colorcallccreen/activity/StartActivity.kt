/*
 * Shows the home screen with a start button and a native ad slot colored from strings held in
 * SplashActivity. onCreate inflates the layout, hides the ad frame, binds the ad view's asset
 * views and starts one asynchronous ad load. When the loader delivers an ad and reports no load in
 * progress, the frame is shown and populateNativeAdView fills the bound views. The asset views
 * must be registered before populateNativeAdView runs, because it reads and casts them. The start
 * button opens PermissionActivity, and Back opens ExitActivity.
 */
package com.lanlaro.colorcallccreen.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ayoubfletcher.consentsdk.ConsentSDK
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.lanlaro.colorcallccreen.R

class StartActivity : AppCompatActivity() {
    /**
     * Bound in initNativeAdvanceAds; populateNativeAdView receives this same view as adView, but
     * also reads advertiserView through this field.
     */
    var nativeAdView: NativeAdView? = null
    var adLoader: AdLoader? = null
    private val mNativeAds: MutableList<UnifiedNativeAd> = ArrayList()
    private var flNativeAds: FrameLayout? = null
    var start: ImageView? = null
    /**
     * Time of the last accepted tap, taken from elapsedRealtime, used to debounce the start
     * button.
     */
    private var mLastClickTime: Long = 0
    var start_AdFlaghome = 0
    var start_AdFlagOnlinehome = "1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.myhome)
        flNativeAds = findViewById(R.id.flNativeAds)
        // Stays GONE until an ad arrives, so a failed load shows no empty slot.
        flNativeAds?.setVisibility(View.GONE)
        // Color.parseColor throws IllegalArgumentException if the SplashActivity string is not a
        // valid color.
        flNativeAds?.setBackgroundColor(Color.parseColor(SplashActivity.nativeBgColor))
        findViewById<View>(R.id.ad_attribution)
            .setBackgroundColor(Color.parseColor(SplashActivity.nativeBtnColor))
        initNativeAdvanceAds()
        start = findViewById(R.id.create_name)
        start!!.setOnClickListener { v: View? ->
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            // Only accepted taps move the window: with a tap accepted at 5000 ms, one at 5600 is
            // dropped and one at 6100 opens the next screen.
            mLastClickTime = SystemClock.elapsedRealtime()
            startActivity(Intent(this@StartActivity, PermissionActivity::class.java))
        }
    }

    private fun initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view)
        // populateNativeAdView later casts these views to TextView, Button, ImageView and
        // RatingBar, so the layout must use those types.
        nativeAdView!!.setHeadlineView(nativeAdView!!.findViewById(R.id.ad_headline))
        nativeAdView!!.setBodyView(nativeAdView!!.findViewById(R.id.ad_body))
        nativeAdView!!.setCallToActionView(nativeAdView!!.findViewById(R.id.ad_call_to_action))
        nativeAdView!!.setIconView(nativeAdView!!.findViewById(R.id.ad_icon))
        nativeAdView!!.setStarRatingView(nativeAdView!!.findViewById(R.id.ad_stars))
        nativeAdView!!.setAdvertiserView(nativeAdView!!.findViewById(R.id.ad_advertiser))
        // Called last so every asset view is bound before any ad callback can fill it.
        loadNativeAds()
    }

    private fun loadNativeAds() {
        val builder = AdLoader.Builder(this, SplashActivity.nativeid_home)
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // Failure is only logged, and the frame stays hidden.
                Log.i("TAG", "onAdFailedToLoad: ")
            }
        })
        // adLoader is assigned below before loadAd, so it is set when this runs; the ad is shown
        // only once the loader is no longer loading.
        builder.forNativeAd { ad: NativeAd ->
            if (!adLoader!!.isLoading) {
                flNativeAds!!.visibility = View.VISIBLE
                populateNativeAdView(ad, nativeAdView)
            }
        }
        // Video ads start with sound on.
        val videoOptions = VideoOptions.Builder().setStartMuted(false).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        adLoader = builder.build()
        adLoader!!.loadAd(ConsentSDK.getAdRequest(this))
    }

    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView?) {
        // The lifecycle callback set here only calls the superclass when a video ends.
        val vc = nativeAd.mediaContent.videoController

        vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                super.onVideoEnd()
            }
        }
        // Hidden up front; the advertiser check below sets its visibility again in both branches.
        nativeAdView!!.advertiserView.visibility = View.GONE

        // Some assets are guaranteed to be in every NativeAd.
        (adView!!.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction
        (adView.headlineView as TextView)
            .setTextColor(Color.parseColor(SplashActivity.nativeTextColor))
        (adView.bodyView as TextView)
            .setTextColor(Color.parseColor(SplashActivity.nativeTextColor))
        adView.callToActionView.setBackgroundColor(Color.parseColor(SplashActivity.nativeBtnColor))

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        val icon = nativeAd.icon
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        if (icon == null) {
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating =
                nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Called only after every asset is filled, linking the ad to this view.
        adView.setNativeAd(nativeAd)
    }

    override fun onBackPressed() {
        // super is not called and this activity is not finished, so it stays on the back stack
        // beneath ExitActivity.
        startActivity(Intent(this@StartActivity, ExitActivity::class.java))
    }
}
