/*
 * Holds at most one app-open ad for the whole process. loadAd fetches it with the unit id from
 * SplashActivity.appopen and a ConsentSDK request. showAdIfAvailable either shows the cached ad
 * or, with none cached, calls the completion listener at once. A dismissed or failed ad is
 * dropped, so another showing needs a fresh loadAd first.
 */
package com.lanlaro.colorcallccreen

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ayoubfletcher.consentsdk.ConsentSDK
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lanlaro.colorcallccreen.activity.SplashActivity

class MyApplication : Application() {
    var appOpenAdManager: AppOpenAdManager? = null

    companion object {
        var needToShow = false
    }

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    override fun onCreate() {
        super.onCreate()
        appOpenAdManager = AppOpenAdManager()
    }

    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        // The !! relies on onCreate having set appOpenAdManager, which Android runs before any
        // activity of the app starts.
        appOpenAdManager!!.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    inner class AppOpenAdManager {
        private var appOpenAd: AppOpenAd? = null
        private var isLoadingAd = false
        var isFaildLoadingAd = false

        fun isAdAvailable(): Boolean {
            return appOpenAd != null
        }

        fun loadAd(context: Context) {
            // This guard keeps at most one request in flight and one ad held; a call during a load
            // returns without any callback.
            if (isLoadingAd || isAdAvailable()) {
                return
            }
            isLoadingAd = true
            AppOpenAd.load(context, SplashActivity.appopen, ConsentSDK.getAdRequest(context),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoadingAd = false
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoadingAd = false
                        isFaildLoadingAd = true
                    }
                })
        }

        fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete()
                return
            }
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The ad is cleared before the listener runs, so a show started from the
                    // listener finds nothing cached instead of the spent ad.
                    appOpenAd = null
                    onShowAdCompleteListener.onShowAdComplete()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    onShowAdCompleteListener.onShowAdComplete()
                }
            }
            appOpenAd!!.show(activity)
        }
    }
}
