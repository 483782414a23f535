/*
 * Animator listener whose end callback only calls the adapter's default and adds no behavior.
 */
package com.lanlaro.colorcallccreen.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class SplashProgressListener:AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
