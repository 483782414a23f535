/*
 * Scales view sizes, margins and padding from values given against a reference screen to the real
 * display, and keeps one shared preloaded interstitial ad. Some methods read DisplayMetrics on
 * each call, while scaledWidth, scaledHeight, setSize and the context-free setMargins use the
 * width and height fields cached by getheightandwidth, so those fields must be filled first. Every
 * conversion multiplies before dividing by the reference size, so fractions are truncated. The
 * companion holds a dp-to-pixel helper and the ad slot that loadInterstitial fills from its load
 * callbacks.
 */
package com.lanlaro.colorcallccreen.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.ayoubfletcher.consentsdk.ConsentSDK
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lanlaro.colorcallccreen.activity.SplashActivity

class HelperReSizer {

    // Sizes are given against a 1080x1920 reference screen
    var SCALE_WIDTH = 1080
    var SCALE_HEIGHT = 1920

    /**
     * Display width in pixels, set by getwidth or getheightandwidth; it stays 0 until then, which
     * makes every scaledWidth result 0.
     */
    var width: Int = 0

    var height: Int = 0

    var showAds = 0

    /**
     * Fills both cached fields from the current display metrics; call this before any method built
     * on scaledWidth or scaledHeight.
     */
    fun getheightandwidth(context: Context) {
        this.height = getHeight(context)
        this.width = getwidth(context)
    }

    fun getwidth(context: Context): Int {
        this.width = context.resources.displayMetrics.widthPixels
        return this.width
    }

    fun getHeight(context: Context): Int {
        this.height = context.resources.displayMetrics.heightPixels
        return this.height
    }

    fun setHeight(
        mContext: Context,
        view: View,
        v_height: Int
    ) {
        val dm = mContext.resources.displayMetrics
        // Example: on a 2560 px tall screen, v_height 100 gives 2560*100/1920 = 133, with the
        // fraction dropped.
        val l_height = dm.heightPixels * v_height / SCALE_HEIGHT
        // Needs the view to already have layout params; the value is written in place without
        // requesting a layout.
        view.layoutParams.height = l_height

    }

    fun setWidth(
        mContext: Context,
        view: View,
        v_Width: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_width = dm.widthPixels * v_Width / SCALE_WIDTH
        view.layoutParams.width = l_width
    }

    fun scaledHeight(h: Int): Int {
        // Uses the cached height rather than live metrics; with height 1920 it returns h
        // unchanged.
        return height * h / SCALE_HEIGHT
    }

    fun scaledWidth(w: Int): Int {
        return width * w / SCALE_WIDTH
    }

    fun setSize(view: View, width: Int, height: Int) {
        view.layoutParams.height = scaledHeight(height)
        view.layoutParams.width = scaledWidth(width)
    }

    fun setSize(
        view: View,
        width: Int,
        height: Int,
        sameheightandwidth: Boolean
    ) {
        // True scales both sides by screen width and false scales both by screen height, so either
        // way the view keeps its reference aspect ratio instead of stretching with the screen's.
        if (sameheightandwidth) {
            view.layoutParams.height = scaledWidth(height)
            view.layoutParams.width = scaledWidth(width)
        } else {
            view.layoutParams.height = scaledHeight(height)
            view.layoutParams.width = scaledHeight(width)
        }
    }

    fun setHeightByWidth(
        mContext: Context,
        view: View,
        v_height: Int
    ) {
        val dm = mContext.resources.displayMetrics
        // Height follows the width ratio: on a 1440 px wide screen, v_height 540 gives
        // 1440*540/1080 = 720.
        val l_height = dm.widthPixels * v_height / SCALE_WIDTH
        view.layoutParams.height = l_height

    }

    /**
     * Casts without a type check, so the view's layout params must be MarginLayoutParams or this
     * throws ClassCastException; horizontal sides scale by cached width, vertical sides by cached
     * height.
     */
    fun setMargins(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            scaledWidth(left),
            scaledHeight(top),
            scaledWidth(right),
            scaledHeight(bottom)
        )
    }

    fun setPadding(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Applies the values as raw pixels with no scaling, unlike the overload that takes a
        // Context.
        view.setPadding(left, top, right, bottom)
    }

    fun setHeightWidth(
        mContext: Context,
        view: View,
        v_width: Int,
        v_height: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_width = dm.widthPixels * v_width / SCALE_WIDTH
        val l_height = dm.heightPixels * v_height / SCALE_HEIGHT
        view.layoutParams.width = l_width
        view.layoutParams.height = l_height
    }

    fun setHeightWidthAsWidth(
        mContext: Context,
        view: View, v_width: Int,
        v_height: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_width = dm.widthPixels * v_width / SCALE_WIDTH
        // Both sides use the width ratio, so a square reference size stays square on any screen.
        val l_height = dm.widthPixels * v_height / SCALE_WIDTH
        view.layoutParams.width = l_width
        view.layoutParams.height = l_height
    }

    fun setMargins(
        mContext: Context,
        view: View,
        m_left: Int,
        m_top: Int,
        m_right: Int,
        m_bottom: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_left = dm.widthPixels * m_left / SCALE_WIDTH
        val l_top = dm.heightPixels * m_top / SCALE_HEIGHT
        val l_right = dm.widthPixels * m_right / SCALE_WIDTH
        val l_bottom = dm.heightPixels * m_bottom / SCALE_HEIGHT

        // Views whose params carry no margins are left unchanged; requestLayout makes the new
        // margins take effect.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l_left, l_top, l_right, l_bottom)
            view.requestLayout()
        }

    }

    fun setMarginLeft(
        mContext: Context,
        view: View,
        m_left: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_left = dm.widthPixels * m_left / SCALE_WIDTH

        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            // Only the left margin changes; the other three keep their current values.
            p.leftMargin = l_left
            view.requestLayout()
        }

    }

    fun setPadding(
        mContext: Context,
        view: View,
        p_left: Int,
        p_top: Int,
        p_right: Int,
        p_bottom: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_left = dm.widthPixels * p_left / SCALE_WIDTH
        val l_top = dm.heightPixels * p_top / SCALE_HEIGHT
        val l_right = dm.widthPixels * p_right / SCALE_WIDTH
        val l_bottom = dm.heightPixels * p_bottom / SCALE_HEIGHT
        view.setPadding(l_left, l_top, l_right, l_bottom)
    }

    /**
     * Computes exactly as setHeightWidthAsWidth: both dimensions scale by screen width.
     */
    fun setHeightWidth2(
        mContext: Context,
        view: View,
        v_width: Int,
        v_height: Int
    ) {
        val dm = mContext.resources.displayMetrics
        val l_width = dm.widthPixels * v_width / SCALE_WIDTH
        val l_height = dm.widthPixels * v_height / SCALE_WIDTH
        view.layoutParams.width = l_width
        view.layoutParams.height = l_height
    }

    fun getDimens(context: Context, id: Int): Int {
        // getDimension returns the resource already converted to pixels for the screen density;
        // toInt truncates the fraction.
        return context.resources.getDimension(id).toInt()
    }

    companion object {
        fun convertDpToPixel(dp: Float, context: Context): Float {
            // DENSITY_DEFAULT is 160, so at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
            val px =
                dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            return px
        }

        /**
         * Single shared slot for a loaded ad; null means none is ready, and loadInterstitial
         * starts a request only while it is null.
         */
        var interstitialAd: InterstitialAd? = null
        fun loadInterstitial(c: Context) {
            if (interstitialAd == null) {
                InterstitialAd.load(
                    c,
                    SplashActivity.fullscreen_preload,
                    ConsentSDK.getAdRequest(c),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                            // Caches the ad so any caller reading this field can show it.
                            interstitialAd = minterstitialAd
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Clears the slot first; if the second attempt also fails, the slot
                            // stays null and no further request is made.
                            interstitialAd = null
                            // Retry once after a failed load
                            InterstitialAd.load(
                                c,
                                SplashActivity.fullscreen_preload,
                                ConsentSDK.getAdRequest(c),
                                object : InterstitialAdLoadCallback() {
                                    override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                                        interstitialAd = minterstitialAd
                                    }

                                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                        interstitialAd = null
                                    }
                                })
                        }
                    }
                )
            }
        }
    }
}
