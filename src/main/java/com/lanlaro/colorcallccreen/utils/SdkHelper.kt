/*
 * Answers Android version checks by comparing the device's API level with fixed release codes, so
 * callers can branch on platform features. The lessThen functions are strict below-checks and the
 * Plus members are at-or-above checks, so lessThen and Plus for the same release always give
 * opposite answers.
 */
package com.lanlaro.colorcallccreen.utils

import android.os.Build

class SdkHelper {

    companion object {
        fun lessThenM(): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)

        fun lessThenN(): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)

        fun lessThenO(): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)

        fun lessThenP(): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)

        fun isMarshmallowPlus(): Boolean =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

        /**
         * These getters read SDK_INT again on each access instead of caching it; callers use them
         * as properties, without parentheses.
         */
        val isNougatPlus: Boolean
            get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

        val isNougatMR1Plus: Boolean
            get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)

        val isOreoPlus: Boolean
            get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)

        val isOreoMr1Plus: Boolean
            get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)

        fun isPiePlus(): Boolean =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)

        fun isQPlus(): Boolean =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    }
}
