/*
 * Previews a call-screen video and lets the user apply it as the selected theme, downloading it
 * first when needed. onResume reads the url, pos and hideApplyButton extras and builds a local
 * path in the FileUtils root directory from Constants.getFileName(url). A local file plays muted;
 * otherwise the url streams behind a progress dialog that follows buffering. Applying stores path
 * and pos in shared preferences, at once if the file exists or after downloadVideo completes, and
 * a preview already stored shows the applied image with no click listener.
 */
package com.lanlaro.colorcallccreen.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.utils.Constants
import com.lanlaro.colorcallccreen.utils.FileUtils
import java.io.File

class PlayVideoOnlineActivity : AppCompatActivity() {
    /**
     * Shared by the back and apply buttons, so one tap blocks both for 1000 ms.
     */
    private var mLastClickTime: Long = 0
    lateinit var progressDialog: ProgressDialog
    var pref : SharedPreferences? = null
    var editor : SharedPreferences.Editor? = null
    /**
     * Rebuilt on each resume; downloadVideo writes to the same directory and file name, so after a
     * download this path names that file.
     */
    lateinit var path: String
    lateinit var url: String
    var pos: Int = 0
    var hideApplyButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video_online)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<ImageView>(R.id.back_btn).setOnClickListener(View.OnClickListener { v ->
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@OnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()

            onBackPressed()
        })


        pref = getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)
        editor = pref!!.edit()
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait...")
    }

    override fun onResume() {
        super.onResume()

        // Extras are read here rather than in onCreate, so all setup below runs again each time
        // the screen returns to the foreground.
        url = intent.getStringExtra("url").toString()
        pos = intent.getIntExtra("pos",0)
        hideApplyButton = intent.getBooleanExtra("hideApplyButton", false)
        path = FileUtils.getRootDirPath(applicationContext).absolutePath + File.separator + Constants.getFileName(url)

        if(hideApplyButton){
            findViewById<ConstraintLayout>(R.id.callerLayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.apply).visibility = View.GONE
        }

        // While streaming, the dialog shows until the player is prepared, then the info listener
        // shows and hides it around each buffering pause.
        if(!File(path).exists()){
            progressDialog.show()
            findViewById<VideoView>(R.id.video_view).setOnPreparedListener(MediaPlayer.OnPreparedListener {
                findViewById<VideoView>(R.id.video_view).setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        progressDialog.show();
                    }

                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        progressDialog.dismiss();
                    }
                    return@OnInfoListener true
                })
                progressDialog.dismiss();
                findViewById<VideoView>(R.id.video_view).start()
            })

        }
        else{
            // Switching url to the local path makes setVideoURI below play the downloaded file.
            url = path
            findViewById<VideoView>(R.id.video_view).setOnPreparedListener(MediaPlayer.OnPreparedListener {
                it.setVolume(0f,0f);
                findViewById<VideoView>(R.id.video_view).start()
            })
        }


        findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(url))

        // Restarting on completion keeps the preview looping.
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            findViewById<VideoView>(R.id.video_view).start()
        }

        // A preview whose path equals the stored one is already applied, so no apply listener is
        // attached.
        if(pref!!.getString("path","").equals(path))
            findViewById<ImageView>(R.id.apply).setImageResource(R.drawable.btn_applied)
        else {
            findViewById<ImageView>(R.id.apply).setOnClickListener(View.OnClickListener {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return@OnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The file is checked again at tap time, since a download may have finished after
                // onResume.
                if (!File(path).exists())
                    downloadVideo(url)
                else {
                    Log.d("TAG000", "onResume: " + path);
                    findViewById<ImageView>(R.id.apply).setImageResource(R.drawable.btn_applied)
                    editor!!.putString("path", path)
                    editor!!.putInt("pos", pos)
                    // commit writes synchronously, so the stored theme is saved before the toast
                    // appears.
                    editor!!.commit();
                    Toast.makeText(this@PlayVideoOnlineActivity, "Theme Successfully Applied", Toast.LENGTH_SHORT).show()
                }
            })
        }

    }


    /**
     * Downloads into the root directory under Constants.getFileName(url), the same location as
     * path. Success marks the button applied and saves the same keys as the apply branch, without
     * a toast; an error dismisses the dialog and toasts, leaving the preferences unchanged.
     */
    fun downloadVideo(url: String){
        PRDownloader.download(url,
            FileUtils.getRootDirPath(applicationContext).absolutePath,Constants.getFileName(url))
            .build()
            .setOnStartOrResumeListener {
                progressDialog.setMessage("Downloading...");
                progressDialog.show()
            }
            .setOnPauseListener { }
            .setOnCancelListener { }
            .setOnProgressListener(OnProgressListener { progress -> })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    progressDialog.dismiss()
                    findViewById<ImageView>(R.id.apply).setImageResource(R.drawable.btn_applied)
                    editor!!.putString("path", path)
                    editor!!.putInt("pos", pos)
                    editor!!.commit();
                }

                override fun onError(error: Error?) {
                    progressDialog.dismiss()
                    Toast.makeText(this@PlayVideoOnlineActivity, "Failed", Toast.LENGTH_SHORT).show()
                }
            })
    }
}
