/*
 * When an ad finishes showing, clears MyApplication.needToShow and calls the splash activity's
 * navigateTo.
 */
package com.lanlaro.colorcallccreen.activity

import com.lanlaro.colorcallccreen.MyApplication

class SplashFinishAdCompleteListener(private val activity: SplashActivity) : MyApplication.OnShowAdCompleteListener {

    override fun onShowAdComplete() {
        MyApplication.needToShow = false
        activity.navigateTo()
    }
}
