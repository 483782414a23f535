/*
 * Once an ad completes, sets MyApplication.needToShow to false and has the given SplashActivity
 * navigate onward.
 */
package com.lanlaro.colorcallccreen.activity

import com.lanlaro.colorcallccreen.MyApplication

class SplashTickAdCompleteListener(private val activity:SplashActivity) : MyApplication.OnShowAdCompleteListener {


    override fun onShowAdComplete() {
        MyApplication.needToShow = false
        activity.navigateTo()
    }

}
