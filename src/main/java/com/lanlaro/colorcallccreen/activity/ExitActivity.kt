/*
 * Shows an exit screen that plays a star gif once through Glide and then reveals five tappable
 * rating stars. Tapping a star fills it and every star before it and records a choice in
 * starState. Submit opens this app's store listing once a star has been chosen, and shows a toast
 * otherwise. The exit and "not now" buttons close every activity in the task and end the process.
 * onCreate must run init before resize, because resize reads tap_exit, which init binds.
 */
package com.lanlaro.colorcallccreen.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.utils.HelperReSizer
import kotlin.system.exitProcess

class ExitActivity : AppCompatActivity(R.layout.activity_exit) {
    var mContext: Context? = null
    lateinit var size: HelperReSizer
    var tap_exit: ImageView? = null
    var notnow: ImageView? = null
    var s1: ImageView? = null
    var s2: ImageView? = null
    var s3: ImageView? = null
    var s4: ImageView? = null
    var s5: ImageView? = null
    var submit: ImageView? = null
    var img_gif: ImageView? = null
    var starContainer: ConstraintLayout? = null
    // -1 until a star has been tapped
    var starState = -1
    var mCon: Context? = null
    /**
     * The window flags are added before any view is bound, so the screen is full-screen and stays
     * on for as long as this activity is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mContext = this@ExitActivity
        // size is lateinit, so it must be assigned before resize reads it; reading it earlier
        // throws UninitializedPropertyAccessException.
        size = HelperReSizer()
        init()
        resize()
    }

    private fun init() {
        tap_exit = findViewById(R.id.exitImage)
        submit = findViewById(R.id.submit)
        notnow = findViewById(R.id.notnow)
        s1 = findViewById(R.id.s1)
        s2 = findViewById(R.id.s2)
        s3 = findViewById(R.id.s3)
        s4 = findViewById(R.id.s4)
        s5 = findViewById(R.id.s5)
        img_gif = findViewById(R.id.img_gif)
        starContainer = findViewById(R.id.starContainer)
        // Both listener callbacks return false, so Glide still puts the drawable into img_gif
        // itself; the listener only adds the play-once behaviour.
        Glide.with(this).asGif().load(R.drawable.star_gif).listener(object : RequestListener<GifDrawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GifDrawable?>,
                isFirstResource: Boolean
            ): Boolean {
                // If loading fails, the stars stay hidden until the user taps img_gif, which
                // reveals them through its click listener below.
                return false
            }

            override fun onResourceReady(
                resource: GifDrawable,
                model: Any,
                target: Target<GifDrawable?>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Play the gif once, then reveal the rating stars
                resource.setLoopCount(1)
                // When the single play ends, the gif is hidden and the stars are shown. INVISIBLE
                // keeps the gif's layout space, so views constrained to it do not move.
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable) {
                        img_gif?.visibility = View.INVISIBLE
                        starContainer?.visibility = View.VISIBLE
                    }
                })
                return false
            }
        }).into(findViewById<ImageView>(R.id.img_gif))
        // Tapping the gif skips the rest of the animation and shows the stars straight away.
        img_gif!!.setOnClickListener {
            img_gif!!.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
        }

        tap_exit!!.setOnClickListener {
            // finishAffinity closes this activity and the activities below it in the same task;
            // exitProcess(0) then ends the whole process.
            finishAffinity();

                try {
                    exitProcess(0)
                } catch (e: Exception) {
                }

        }

        notnow!!.setOnClickListener {
            finishAffinity();
                try {
                    exitProcess(0)
                } catch (e: Exception) {
                }

        }

        submit!!.setOnClickListener {
            // starState starts at -1. Any value other than 1 or 2 falls through to the toast
            // below.
            if (starState == 2) {
                // The URI is built from packageName, so it opens the store listing of whatever
                // package this app is built as.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                startActivity(intent)
                // Resetting the state and clearing the stars means a later submit needs a new star
                // tap before it opens the listing again.
                starState = -1
                disableAllStars()
            } else if (starState == 1) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                startActivity(intent)
                starState = -1
                disableAllStars()
            } else {
                // mCon falls back to the activity itself through ?: whenever it is null.
                Toast.makeText(mCon ?: this, "Please Select at least one Star.", Toast.LENGTH_SHORT).show()
            }
        }
        // Each star listener marks every star up to and including itself as pressed and clears the
        // rest. For example, tapping s3 leaves s1, s2 and s3 pressed and s4 and s5 unpressed. It
        // also hides the gif and shows the stars, just as the end of the animation does.
        s1!!.setOnClickListener {
            starState = 1
            img_gif?.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
            s1!!.setImageResource(R.drawable.star_pressed)
            s2?.setImageResource(R.drawable.star_unpressed)
            s3?.setImageResource(R.drawable.star_unpressed)
            s4?.setImageResource(R.drawable.star_unpressed)
            s5?.setImageResource(R.drawable.star_unpressed)
        }
        s2!!.setOnClickListener {
            starState = 1
            img_gif?.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
            s1!!.setImageResource(R.drawable.star_pressed)
            s2?.setImageResource(R.drawable.star_pressed)
            s3?.setImageResource(R.drawable.star_unpressed)
            s4?.setImageResource(R.drawable.star_unpressed)
            s5?.setImageResource(R.drawable.star_unpressed)
        }
        s3!!.setOnClickListener {
            starState = 1
            img_gif?.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
            s1!!.setImageResource(R.drawable.star_pressed)
            s2?.setImageResource(R.drawable.star_pressed)
            s3?.setImageResource(R.drawable.star_pressed)
            s4?.setImageResource(R.drawable.star_unpressed)
            s5?.setImageResource(R.drawable.star_unpressed)
        }
        s4!!.setOnClickListener {
            starState = 1
            img_gif?.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
            s1!!.setImageResource(R.drawable.star_pressed)
            s2?.setImageResource(R.drawable.star_pressed)
            s3?.setImageResource(R.drawable.star_pressed)
            s4?.setImageResource(R.drawable.star_pressed)
            s5?.setImageResource(R.drawable.star_unpressed)
        }
        s5!!.setOnClickListener {
            starState = 1
            img_gif?.visibility = View.INVISIBLE
            starContainer?.visibility = View.VISIBLE
            s1!!.setImageResource(R.drawable.star_pressed)
            s2?.setImageResource(R.drawable.star_pressed)
            s3?.setImageResource(R.drawable.star_pressed)
            s4?.setImageResource(R.drawable.star_pressed)
            s5?.setImageResource(R.drawable.star_pressed)
        }
    }

    /**
     * This only resets the star images. starState is not touched here, so the caller has to reset
     * it.
     */
    private fun disableAllStars() {
        s1!!.setImageResource(R.drawable.star_unpressed)
        s2!!.setImageResource(R.drawable.star_unpressed)
        s3!!.setImageResource(R.drawable.star_unpressed)
        s4!!.setImageResource(R.drawable.star_unpressed)
        s5!!.setImageResource(R.drawable.star_unpressed)
    }

    /**
     * The helper is given the screen width and height in pixels before setSize is called on
     * tap_exit with 480 and 104.
     */
    private fun resize() {
        size.width = resources.displayMetrics.widthPixels
        size.height = resources.displayMetrics.heightPixels
        size.setSize(tap_exit!!, 480, 104, false)
    }
}
