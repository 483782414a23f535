/*
 * Holds shared string helpers and constants: turning a video URL into a thumbnail URL or a bare
 * file name, a preferences name, call action strings, and a shortcut to the telecom system
 * service.
 */
package com.lanlaro.colorcallccreen.utils

import android.content.Context
import android.telecom.TelecomManager

class Constants {

    companion object{
        fun getThumbLink(response:String):String
        {
            return response.replace("SamRivers_color_caller_screen/","SamRivers_color_caller_screen/thumbs/").replace(".mp4",".webp")
        }

        fun getFileName(response:String):String
        {
            // Returns everything after the last slash; with no slash lastIndexOf gives -1, so the
            // whole string comes back.
            return response.substring(response.lastIndexOf("/") + 1)
        }
        val myPref = "MyPref"

    }



}

private const val PATH = "com.jordan.colorcallflash.action."
const val ACCEPT_CALL = "${PATH}accept_call"
const val DECLINE_CALL = "${PATH}decline_call"

val Context.telecomManager: TelecomManager
    get() = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
