/*
 * Manages a Downloads folder inside app-private storage and builds unique-ish file names from the
 * current time in milliseconds, as .mp4 for videos and .png for screenshots.
 */
package com.lanlaro.colorcallccreen.utils

import android.content.Context
import java.io.File

class FileUtils {

    companion object {
        fun makeRootDir(mContext: Context) {

            val root = File(mContext.filesDir.absolutePath + File.separator + "Downloads")
            if (!root.exists()) {
                // mkdir creates only this single level under filesDir, and its result is ignored.
                root.mkdir()
            }
        }

        fun getRootDirPath(mContext: Context): File {
            return File(mContext.filesDir.absolutePath + File.separator + "Downloads")

        }

        fun getFileName(): String {
            // Two calls within the same millisecond produce the same name.
            val n = System.currentTimeMillis()
            return n.toString()+".mp4"
        }

        fun getFileNameForSS(): String {
            val n = System.currentTimeMillis()
            return n.toString()+".png"
        }
    }
}
