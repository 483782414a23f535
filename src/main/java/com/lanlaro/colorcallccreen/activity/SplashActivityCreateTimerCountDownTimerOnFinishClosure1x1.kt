package com.lanlaro.colorcallccreen.activity

import com.lanlaro.colorcallccreen.MyApplication

class SplashActivityCreateTimerCountDownTimerOnFinishClosure1x1(private val activity: SplashActivity) : MyApplication.OnShowAdCompleteListener {

    override fun onShowAdComplete() {
        MyApplication.needToShow = false
        activity.navigateTo()
    }
}
