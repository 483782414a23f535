@file:JvmName("ConstantsKt")

package com.lanlaro.colorcallccreen.utils

import android.content.Context
import android.telecom.TelecomManager

private const val PATH = "com.jordan.colorcallflash.action."
const val ACCEPT_CALL = "${PATH}accept_call"
const val DECLINE_CALL = "${PATH}decline_call"

val Context.telecomManager: TelecomManager
    get() = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
