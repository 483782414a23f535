/*
 * Runs a flashlight and strobe screen: the on/off and flashlight buttons switch the camera torch
 * through CameraManager, and the r0–r6 labels or the seek bar set a blink count that becomes a
 * toggle interval of 2000 / count milliseconds. Blinking is driven by seekRunnable on a shared
 * Handler: each run flips the torch through toggleTorch and posts itself again with the current
 * delayMills, so code that changes the rate first removes pending callbacks and then posts again.
 * State shared across all listeners lives in count, delayMills and two flags: isTorchOnForButton
 * is the user's on/off choice, and isTorchOn is the current blink phase. onViewCreated has to set
 * cameraId before any torch call, and onPause stops the blinking, switches the torch off and
 * resets the on/off images.
 */
package com.lanlaro.colorcallccreen.fragment

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lanlaro.colorcallccreen.R

class TorchFragment : Fragment() {
    /**
     * Obtained from the activity in onViewCreated; every torch call goes through it, so no torch
     * method may run before the view is created.
     */
    private lateinit var cameraManager: CameraManager
    /**
     * Set once in onViewCreated and read by turnOnTorch and turnOffTorch as the target of
     * setTorchMode.
     */
    private lateinit var cameraId: String
    /**
     * Current phase of the blinking. Only toggleTorch flips it and onPause clears it, so the
     * button handlers that light the torch directly leave it unchanged. The seek bar listener
     * reads it to decide whether to retune delayMills.
     */
    var isTorchOn = false
    /**
     * Blink setting: 0 means a steady light with no blinking, the labels write 0 to 6, and the
     * seek bar writes its raw progress here. Every division of 2000 by it is guarded by a check
     * that it is not 0.
     */
    var count = 0
    /**
     * The user's on/off choice. onOffBtn and flashlight_btn set it, and onPause clears it;
     * startTimer and r0 only light or blink the torch while it is true.
     */
    var isTorchOnForButton = false
    lateinit var timer: CountDownTimer
    /**
     * Queue for seekRunnable; the no-argument constructor binds it to the Looper of the thread
     * that constructs the fragment. Every path that stops the blinking calls
     * removeCallbacks(seekRunnable) on it.
     */
    var handler: Handler = Handler()
    /**
     * Milliseconds between torch toggles, computed as 2000 / count with integer division: count 1
     * gives 2000, 2 gives 1000, 3 gives 666 and 6 gives 333.
     */
    var delayMills: Long = 0


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_torch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraManager = requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // the camera that holds the flash, where the first one has none
            cameraId = cameraManager.getCameraIdList().firstOrNull {
                // get returns a nullable Boolean, so comparing with true treats a missing
                // FLASH_INFO_AVAILABLE entry as no flash.
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: cameraManager.getCameraIdList()[0]
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        // toggle stroboscope using button
        requireView().findViewById<ImageView>(R.id.onOffBtn).setOnClickListener {
            // The string is the PackageManager.FEATURE_CAMERA_FLASH name; without that feature the
            // click only shows a toast and changes no state.
            if (!requireActivity().packageManager.hasSystemFeature("android.hardware.camera.flash")) {
                Toast.makeText(requireActivity(), "Torch not available", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Turning off switches the torch off, shows the off images and hides the beam. It also
            // drops any pending seekRunnable, so the blinking cannot switch the torch back on.
            if (isTorchOnForButton) {
                isTorchOnForButton = false
                turnOffTorch()
                requireView().findViewById<ImageView>(R.id.onOffBtn).setImageResource(R.drawable.off_button)
                requireView().findViewById<ImageView>(R.id.batteryTopOff).setImageResource(R.drawable.battery_top_off)
                requireView().findViewById<ImageView>(R.id.flashLightOn).setVisibility(View.INVISIBLE)
                handler.removeCallbacks(seekRunnable)
            } else {
                isTorchOnForButton = true
                // Cleared before posting so that a seekRunnable still queued from an earlier cycle
                // does not run alongside the new one.
                handler.removeCallbacks(seekRunnable)
                turnOnTorch()
                requireView().findViewById<ImageView>(R.id.onOffBtn).setImageResource(R.drawable.on_button)
                requireView().findViewById<ImageView>(R.id.batteryTopOff).setImageResource(R.drawable.battery_top_on)
                requireView().findViewById<ImageView>(R.id.flashLightOn).setVisibility(View.VISIBLE)
                // With count 0 the torch stays steadily on. Otherwise the first toggle comes after
                // one interval, for example count 4 gives 2000 / 4 = 500 ms.
                if (count != 0) {
                    delayMills = (2000 / count).toLong()
                    handler.postDelayed(seekRunnable, delayMills)
                }

            }
        }

        // stroboscope counter 0-6
        requireView().findViewById<TextView>(R.id.r0).setOnClickListener {
                // Choosing 0 stops the blinking. If the user has the light on, it forces the torch
                // back on, so a blink cut off in its off phase still ends lit.
                count = 0
                handler.removeCallbacks(seekRunnable)
                if (isTorchOnForButton) turnOnTorch()
            // Highlights r0 in blue with its press line and resets the other six labels; each
            // r1–r6 listener below repeats this pattern with its own index.
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r1).setOnClickListener {
                // startTimer cancels the pending blink and restarts it at the new rate only while
                // the light is switched on, so picking a rate while off just stores it.
                count = 1
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r2).setOnClickListener {
                // Same as r1 with count 2, giving a 1000 ms toggle interval.
                count = 2
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r3).setOnClickListener {
                // count 3 gives 2000 / 3 = 666 ms after integer division.
                count = 3
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r4).setOnClickListener {
                // count 4 gives a 500 ms toggle interval.
                count = 4
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r5).setOnClickListener {
                // count 5 gives a 400 ms toggle interval.
                count = 5
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_press);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_unpress);
        }

        requireView().findViewById<TextView>(R.id.r6).setOnClickListener {
                // count 6, the fastest label, gives 333 ms between toggles.
                count = 6
                startTimer()
            requireView().findViewById<TextView>(R.id.r0).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r1).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r2).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r3).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r4).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r5).setTextColor(getResources().getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.r6).setTextColor(getResources().getColor(R.color.blue))
            requireView().findViewById<ImageView>(R.id.r0_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r1_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r2_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r3_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r4_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r5_press).setImageResource(R.drawable.line_unpress);
            requireView().findViewById<ImageView>(R.id.r6_press).setImageResource(R.drawable.line_press);
        }


        // toggle stroboscope using the flashlight button, if the device has a flash
        requireView().findViewById<ImageView>(R.id.flashlight_btn).setOnClickListener {
            // Performs the same toggle as onOffBtn but leaves the button, battery and beam images
            // unchanged. The two controls share isTorchOnForButton, so either one can turn off a
            // light the other turned on.
            if (requireActivity().packageManager.hasSystemFeature("android.hardware.camera.flash")) {
                if (isTorchOnForButton) {
                    isTorchOnForButton = false
                    turnOffTorch()
                    handler.removeCallbacks(seekRunnable)
                } else {
                    isTorchOnForButton = true
                    turnOnTorch()
                    if (count != 0) {
                        delayMills = (2000 / count).toLong()
                        handler.postDelayed(seekRunnable, delayMills)
                    }
                }
            } else {
                Toast.makeText(requireActivity(), "Torch not available", Toast.LENGTH_LONG)
                    .show()
            }
        }

        // toggle stroboscope using indicator
        requireView().findViewById<SeekBar>(R.id.stroboscope_bar)
                .setOnSeekBarChangeListener(object :
                        SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromUser: Boolean
                    ) {
                        // The raw progress becomes the count, so the seek bar and the r0–r6 labels
                        // write the same field and the last one used wins. The labels' highlight
                        // is not updated from here.
                        count = progress
                        requireView().findViewById<TextView>(R.id.repeatCount)
                                .setText(count.toString())
                        // Retunes only while the blink is in its on phase. The new delayMills
                        // takes effect at seekRunnable's next repost, and 0 cancels the pending
                        // toggle, which leaves the torch lit.
                        if (isTorchOn) {
                            if (count != 0) {
                                delayMills = (2000 / count).toLong()
                            } else {
                                handler.removeCallbacks(seekRunnable)
                            }
                        }
                    }

                    // Only progress changes matter, so touch start and stop need no handling.
                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
    }

    // stroboscope toggles
    private fun toggleTorch() {
        // Each call flips the phase. From on, it turns the torch off and cancels pending runs.
        // From off, it turns the torch on and, for a non-zero count, queues seekRunnable after
        // 2000 / count ms.
        if (isTorchOn) {
            isTorchOn = false
            turnOffTorch()
            handler.removeCallbacks(seekRunnable)
        } else {
            isTorchOn = true
            turnOnTorch()
            if (count != 0) {
                delayMills = (2000 / count).toLong()
                handler.postDelayed(seekRunnable, delayMills)
            }
        }
    }

    private fun toggleTorchNew() {
        if (isTorchOn) {
            isTorchOn = false
            turnOffTorch()
        } else {
            isTorchOn = true
            turnOnTorch()
        }
    }

    /**
     * Strobe step that reschedules itself: each run flips the torch through toggleTorch, then
     * posts itself again, so it keeps repeating until another path removes it from handler.
     */
    var seekRunnable: Runnable = object : Runnable {
        override fun run() {
            toggleTorch()
            // delayMills is read at each repost, which is how seek bar and label changes alter the
            // rate of a strobe that is already running.
            handler.postDelayed(this, delayMills)
        }
    }

    fun startHandler() {
        val delay = ((6 - count) * 2 * 1000) / 6
        Handler(Looper.getMainLooper()).postDelayed({
            startHandler()
        }, delay.toLong())
    }

    // start the stroboscope with the selected count
    fun startTimer() {
        // Clearing first means a rate change never leaves the old rhythm queued next to the new
        // one.
        handler.removeCallbacks(seekRunnable)
        // Blinks only while the user has the light on and the count is non-zero; the non-zero
        // check also keeps the division below from dividing by zero.
        if (isTorchOnForButton && count != 0) {
            delayMills = (2000 / count).toLong()
            handler.postDelayed(seekRunnable, delayMills)
        }
    }

    fun stopTimer() {
        if (timer != null) timer.cancel()
    }


    // turn flashlight on
    fun turnOnTorch() {
        // setTorchMode exists from API 23 (M); below that the call is skipped and the torch never
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager.setTorchMode(cameraId, true)
        }
    }

    // turn flashlight off
    fun turnOffTorch() {
        // Same API 23 guard as turnOnTorch; on older devices, turning off does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager.setTorchMode(cameraId, false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the strobe first, so a queued toggle cannot relight the torch after it is switched
        // off below.
        handler.removeCallbacks(seekRunnable)
        if (isTorchOnForButton) turnOffTorch()
        // Both flags are reset, so the next press of onOffBtn starts from off. count and the
        // highlighted label are kept, so the strobe resumes at the old rate when the light is
        // switched on again.
        isTorchOnForButton = false
        isTorchOn = false
        // Restores the same off images that onOffBtn shows when it turns the light off.
        requireView().findViewById<ImageView>(R.id.onOffBtn).setImageResource(R.drawable.off_button)
        requireView().findViewById<ImageView>(R.id.batteryTopOff).setImageResource(R.drawable.battery_top_off)
        requireView().findViewById<ImageView>(R.id.flashLightOn).setVisibility(View.INVISIBLE)

    }
}
