/*
 * Loads a list of online videos, shows them in a two-column grid, and gates each video click
 * behind an optional interstitial ad before opening the player. Every onResume with a network
 * sends a Volley POST to BASE_URL. The JSON reply is parsed with Gson into a VideoResponsePojo
 * that feeds the adapter. On the first run, marked by the "firstTime" preference, the first post's
 * file is also downloaded and its path saved. The shared progressDialog, pref and editor are
 * created in onViewCreated, so they must exist before onResume fires a request. The request queue
 * is torn down in onDestroyView.
 */
package com.lanlaro.colorcallccreen.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ayoubfletcher.consentsdk.ConsentSDK
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.lanlaro.colorcallccreen.MyApplication
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.activity.PlayVideoOnlineActivity
import com.lanlaro.colorcallccreen.activity.SplashActivity
import com.lanlaro.colorcallccreen.adapter.OnlineVideoAdapter
import com.lanlaro.colorcallccreen.pojo.VideoResponsePojo
import com.lanlaro.colorcallccreen.utils.Constants
import com.lanlaro.colorcallccreen.utils.FileUtils
import com.lanlaro.colorcallccreen.utils.HelperReSizer
import java.io.File

class OnlineVideoFragment : Fragment() {
    /**
     * Set from the attached activity in onCreateView; the ad callbacks use it to show ads, build
     * dialogs and reach the application context for reloading.
     */
    lateinit var activitymain:Activity;
    /**
     * Created in onViewCreated and shared by the list request and the first-run download; touching
     * it before onViewCreated throws because it is lateinit.
     */
    lateinit var progressDialog: ProgressDialog
    val BASE_URL = "https://api.example/getvideostatusfortest.php"

    /**
     * Both are set in onViewCreated; they hold "firstTime", plus "path" and "pos" written after a
     * completed download.
     */
    var pref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * When this equals "0" (case ignored), every click resets the shared counter to 0, so the ad
     * branch runs on every click; it is never changed here, so while it stays "1" the reset is
     * skipped.
     */
    var start_AdFlagOnline="1"
    /**
     * elapsedRealtime in milliseconds of the last accepted click, used to drop clicks less than
     * one second apart.
     */
    var mLastClickTime: Long = 0
    /**
     * Created lazily on the first request and nulled in onDestroyView, so a recreated view builds
     * a fresh queue.
     */
    var queue: RequestQueue? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_online_video, container, false)
        // The !! throws if the fragment is not attached to an activity.
        activitymain=activity!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pref = activity!!.getSharedPreferences(Constants.myPref, Context.MODE_PRIVATE)
        editor = pref!!.edit()
        progressDialog = ProgressDialog(getActivity())
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)

    }

    override fun onResume() {
        super.onResume()
        // onResume runs each time the fragment returns to the foreground, so the list is fetched
        // again, with the blocking dialog, on every return.
        if (isNetworkAvailable)
            getOnlineVideos()
        else Toast.makeText(activity, "No network", Toast.LENGTH_SHORT).show()
    }


    /**
     * Shows the dialog, then queues a POST whose listener parses the reply, may start the
     * first-run download, and binds the adapter with the click handler. The error listener only
     * dismisses the dialog and toasts.
     */
    fun getOnlineVideos() {
        val gson = Gson()

        progressDialog.show()

        val request: StringRequest = object : StringRequest(Method.POST, BASE_URL, Response.Listener { response ->
            progressDialog.dismiss()
            // Gson maps the whole reply onto VideoResponsePojo; the adapter and the first-run
            // download both read from this one object.
            val pojo: VideoResponsePojo = gson.fromJson(response, VideoResponsePojo::class.java)

            // The default of true makes a fresh install download the first post's file; the flag
            // turns false only in onDownloadComplete, so a failed download is retried on the next
            // response.
            if (pref!!.getBoolean("firstTime", true)) {
                downloadVideo(pojo.data.posts[0].file_name)
            }

            // Cancelling every request in onDestroyView keeps Volley from delivering this response
            // after the view is gone.
            val recyclerView: RecyclerView = view!!.findViewById(R.id.onlineVideoRecycler)
            recyclerView.adapter = OnlineVideoAdapter(
                pojo,
                object : OnlineVideoAdapter.GetClick {

                    override fun getVideoClick(url: String, pos: Int) {
                        // Debounce example: an accepted click at 5000 ms followed by one at 5600
                        // ms gives 600 < 1000, so the second is ignored and mLastClickTime stays
                        // 5000; a click at 6100 ms gives 1100 and is accepted.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return
                        }
                        mLastClickTime = SystemClock.elapsedRealtime()
                        if (start_AdFlagOnline.equals("0",true)){
                            start_AdFlag = 0
                        }
                        // An interstitial is offered only on every other click
                        if (start_AdFlag % 2 == 0) {
                            try {
                                // First choice is the ad already cached in HelperReSizer, used
                                // unless fullscreen_setcolorcall equals "11".
                                if (HelperReSizer.interstitialAd != null &&
                                    !SplashActivity.fullscreen_setcolorcall.equals("11", ignoreCase = true)
                                ) {
                                    // Raised just before an ad is shown and lowered again when it
                                    // is dismissed or fails to show.
                                    MyApplication.needToShow=true
                                    HelperReSizer.interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                                        override fun onAdShowedFullScreenContent() {
                                            // Clearing the cached ad once it is on screen ensures
                                            // it is shown only once; a fresh one is requested on
                                            // dismissal or failure.
                                            HelperReSizer.interstitialAd = null
                                        }

                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                            MyApplication.needToShow=false
                                            // After a failed show, a new ad is requested for later
                                            // and the player opens at once, so the click still
                                            // reaches the video.
                                            HelperReSizer.loadInterstitial(
                                                activitymain.applicationContext)

                                            startActivity(
                                                Intent(activity, PlayVideoOnlineActivity::class.java)
                                                    .putExtra("url", url)
                                                    .putExtra("pos", pos)
                                                    .putExtra("hideApplyButton", false)
                                            )
                                        }

                                        override fun onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow=false
                                            // The player opens only after the user closes the ad,
                                            // with the same url and pos the adapter passed in.
                                            HelperReSizer.loadInterstitial(
                                                activitymain.applicationContext)


                                            startActivity(
                                                Intent(activity, PlayVideoOnlineActivity::class.java)
                                                    .putExtra("url", url)
                                                    .putExtra("pos", pos)
                                                    .putExtra("hideApplyButton", false)
                                            )
                                        }
                                    }
                                    HelperReSizer.interstitialAd!!.show(activitymain)


                                } else if (!SplashActivity.fullscreen_setcolorcall.equals("11", true)
                                    && SplashActivity.ads_loading_flg.equals("1", true)
                                ) {

                                    // With no cached ad and ads_loading_flg equal to "1", an ad is
                                    // loaded on demand. This local dialog blocks the screen while
                                    // loading and shadows the shared one.
                                    val progressDialog = ProgressDialog(
                                        activitymain
                                    )
                                    progressDialog.setCancelable(false)
                                    progressDialog.setMessage("Please Wait...")
                                    progressDialog.show()
                                    // The ad unit id comes from
                                    // SplashActivity.fullscreen_setcolorcall and the request from
                                    // ConsentSDK.getAdRequest.
                                    InterstitialAd.load(
                                        activitymain,
                                        SplashActivity.fullscreen_setcolorcall,
                                        ConsentSDK.getAdRequest(activitymain),
                                        object : InterstitialAdLoadCallback() {
                                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                                interstitialAd.fullScreenContentCallback =
                                                    object : FullScreenContentCallback() {
                                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                                            MyApplication.needToShow=false
                                                            HelperReSizer.loadInterstitial(
                                                                activitymain.applicationContext)

                                                            startActivity(
                                                                Intent(activity, PlayVideoOnlineActivity::class.java)
                                                                    .putExtra("url", url)
                                                                    .putExtra("pos", pos)
                                                                    .putExtra("hideApplyButton", false)
                                                            )
                                                        }

                                                        // Nothing is cached here, so there is nothing to
                                                        // clear when the ad appears.
                                                        override fun onAdShowedFullScreenContent() {
                                                        }

                                                        override fun onAdDismissedFullScreenContent() {
                                                            MyApplication.needToShow=false
                                                            HelperReSizer.loadInterstitial(
                                                                activitymain.applicationContext)

                                                            startActivity(
                                                                Intent(activity, PlayVideoOnlineActivity::class.java)
                                                                    .putExtra("url", url)
                                                                    .putExtra("pos", pos)
                                                                    .putExtra("hideApplyButton", false)
                                                            )
                                                        }
                                                    }
                                                MyApplication.needToShow=true
                                                interstitialAd.show(activitymain)

                                                // The waiting dialog is closed after the ad has been
                                                // told to show.
                                                if (progressDialog.isShowing) progressDialog.dismiss()
                                            }

                                            // A failed load still dismisses the dialog, asks
                                            // HelperReSizer to load an ad for next time, and opens
                                            // the player so the click is not lost.
                                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                                if (progressDialog.isShowing) progressDialog.dismiss()
                                                HelperReSizer.loadInterstitial(
                                                    activitymain.applicationContext)

                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        PlayVideoOnlineActivity::class.java
                                                    )
                                                        .putExtra("url", url)
                                                        .putExtra("pos", pos)
                                                        .putExtra("hideApplyButton", false)
                                                )
                                            }
                                        })
                                } else {
                                    // Ads are switched off or on-demand loading is not enabled: a
                                    // background load is requested and the player opens directly.
                                    HelperReSizer.loadInterstitial(
                                        activitymain.applicationContext)

                                    startActivity(
                                        Intent(activity, PlayVideoOnlineActivity::class.java)
                                            .putExtra("url", url)
                                            .putExtra("pos", pos)
                                            .putExtra("hideApplyButton", false)
                                    )
                                }
                            } catch (e: Exception) {

                                // Any exception thrown while preparing or showing an ad falls back
                                // to a background reload and a direct player launch.
                                HelperReSizer.loadInterstitial(
                                    activitymain.applicationContext)

                                startActivity(
                                    Intent(activity, PlayVideoOnlineActivity::class.java)
                                        .putExtra("url", url)
                                        .putExtra("pos", pos)
                                        .putExtra("hideApplyButton", false)
                                )
                            }
                        } else {

                            // Odd counter values skip ads entirely and request no reload.
                            startActivity(
                                Intent(activity, PlayVideoOnlineActivity::class.java)
                                    .putExtra("url", url)
                                    .putExtra("pos", pos)
                                    .putExtra("hideApplyButton", false)
                            )
                        }
                        // Incremented after every accepted click in both branches. Starting from
                        // 0, the first click takes the ad path and sets 1, the second opens
                        // directly and sets 2, the third takes the ad path again.
                        start_AdFlag = start_AdFlag + 1

                    }
                })
            // Two columns per row.
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
            Log.d("response123", Constants.getFileName(pojo.data.posts[0].file_name))
        },
            Response.ErrorListener { error ->

                progressDialog.dismiss()
                // On failure the grid keeps whatever adapter it had; only a toast and a log entry
                // report the error.
                Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show()
                Log.d("response123", error.toString())
            })

        {

            override
            // Volley sends this map form-encoded in the POST body; both values are read from
            // string resources.
            fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["package"] = getString(R.string._package)
                params["password"] = getString(R.string._password)

                return params
            }
        }
        // Reusing one queue avoids starting new dispatcher threads on every onResume.
        if (queue == null) queue = Volley.newRequestQueue(
            context
        )
        queue!!.add(request)
    }

    // Requests still on their way are dropped with the view, and the queue's threads stopped
    override fun onDestroyView() {
        super.onDestroyView()
        // A filter returning true matches every request in the queue.
        queue?.cancelAll(RequestQueue.RequestFilter { true })
        queue?.stop()
        // A stopped queue no longer dispatches, so it is dropped and getOnlineVideos builds a new
        // one next time.
        queue = null
    }

    /**
     * Downloads url into FileUtils.getRootDirPath under the name from Constants.getFileName. The
     * same directory and name are joined into path, so the saved preference points at the written
     * file.
     */
    fun downloadVideo(url: String) {
        val path =
            FileUtils.getRootDirPath(activity!!).absolutePath + File.separator + Constants.getFileName(url)
        PRDownloader.download(
            url,
            FileUtils.getRootDirPath(activity!!).absolutePath,
            Constants.getFileName(url)
        ).build()
            .setOnStartOrResumeListener {
                // Reuses the shared dialog, which the response listener has just dismissed, to
                // block the screen during the download.
                progressDialog.setMessage("Downloading...")
                progressDialog.show()
            }
            .setOnPauseListener {
            }
            .setOnCancelListener {
            }
            .setOnProgressListener {
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    Log.d("TAG000", "onDownloadComplete: ")
                    progressDialog.dismiss()
                    // Written only on success: firstTime stops further first-run downloads, path
                    // records the file, pos is set to 0.
                    editor!!.putBoolean("firstTime", false)
                    editor!!.putString("path", path)
                    editor!!.putInt("pos", 0)
                    editor!!.apply()
                }

                // Only the dialog is closed; firstTime stays true, so the download is attempted
                // again after the next successful list response.
                override fun onError(error: Error?) {
                    Log.d("TAG000", "onError: " + (error?.serverErrorMessage ?: ""))
                    progressDialog.dismiss()
                }
            })
    }

    /**
     * Reports true only when the ConnectivityManager has an active network that is connected; a
     * null activeNetworkInfo counts as offline.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = activity!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    companion object {
        /**
         * Held in the companion, so the click counter is shared by all instances of this fragment
         * and survives view and fragment recreation while the process lives.
         */
        var start_AdFlag = 0
    }
}
