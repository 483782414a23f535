@file:JvmName("ConstantsKt")

package com.lanlaro.colorcallccreen.utils

import android.content.Context
import android.telecom.TelecomManager

const val ACCEPT_CALL = "${PATH}accept_call"
const val DECLINE_CALL = "${PATH}decline_call"
private const val PATH = "com.jordan.colorcallflash.action."

val Context.telecomManager: TelecomManager
    get() = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
