/*
 * Shows short text as a floating window near the bottom of the screen when the float permission
 * check passes, and as a native toast otherwise. Each show runs on the main looper. It first
 * closes any float under toastTag and cancels the pending timer, so only one toast float exists
 * and an old timer cannot close a newer one. A CountDownTimer then removes the float after 1.5 s
 * times the duration factor.
 */
package elnoro.ikun.chicken.float_voice.float_.utils

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzf.easyfloat.utils.DisplayUtils
import com.dalterio.float_voice.float_.utils.NativeToast

import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin

object ToastHelper {
    /**
     * The float is created and dismissed under this tag, so show and closeAppFloat both depend on
     * it matching.
     */
    val toastTag = "toastTag"
    private var mToast: Toast? = null
    /**
     * Holds the pending auto-close timer of the current float, or null when none is running.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Uses duration factor 1: the float stays for 1.5 s, and the native fallback uses
     * LENGTH_SHORT.
     */
    fun showToast(text: CharSequence) {
        show(text, duration = 1)
    }

     /**
      * Uses duration factor 3: the float stays for 4.5 s, and the native fallback uses LENGTH_LONG
      * because 3 > 1.
      */
     fun showLong(text: CharSequence) {
        show(text, duration = 3)
    }

    fun dismissCountDownTimer() {
        countDownTimer?.let { timer ->
            timer.cancel()
            countDownTimer = null
        }
    }

    fun closeAppFloat() {
        EasyFloat.dismissAppFloat(toastTag)
    }

    private fun show(text: CharSequence, duration: Int) {
        // Posting to the main looper lets callers use any thread, since the float and toast views
        // have to be created on the main thread.
        Handler(Looper.getMainLooper()).post {
            // Closing and cancelling before rebuilding matters: a surviving old timer would
            // otherwise call closeAppFloat on the same tag and remove the new float early.
            closeAppFloat()
            dismissCountDownTimer()
            // With no plugin context nothing is shown, not even the native toast.
            val context = FloatVoicePlugin.context
            context?.let { ctx ->
                if (PermissionUtils.checkPermission(ctx)) {
                    EasyFloat.with(ctx)
                        .setLayout(R.layout.float_toast) { view ->
                            if (view != null) {
                                view.findViewById<TextView>(R.id.tv_toast).text = text
                                val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                                val params = view.layoutParams as WindowManager.LayoutParams
                                // Measuring with UNSPECIFIED specs gives the text's natural width,
                                // which the centring below needs before the view is laid out.
                                view.measure(
                                    View.MeasureSpec.makeMeasureSpec(
                                        0,
                                        View.MeasureSpec.UNSPECIFIED
                                    ), 
                                    View.MeasureSpec.makeMeasureSpec(
                                        0,
                                        View.MeasureSpec.UNSPECIFIED)
                                )
                                val width = windowManager.defaultDisplay.width
                                // Centres the float horizontally: a display 1080 px wide and a
                                // toast 400 px wide give x = 340.
                                params.x = (width - view.measuredWidth) / 2
                                windowManager.updateViewLayout(view, params)
                            }
                        }
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setSidePattern(SidePattern.DEFAULT)
                        .setTag(toastTag)
                        .setDragEnable(false)
                        .hasEditText(false)
                        .setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, -200)
                        .setMatchParent(widthMatch = false, heightMatch = false)
                        .setAnimator(null)
                        .setAppFloatAnimator(null)
                        .setDisplayHeight { context -> DisplayUtils.rejectedNavHeight(context) }
                        .registerCallback {
                            createResult { _, _, _ ->
                            }
                            show { view ->
                            }
                            hide { view ->
                            }
                            dismiss {
                            }
                            touchEvent { view, event ->
                            }
                            drag { view, motionEvent ->
                            }
                            dragEnd { view ->
                            }
                        }
                        .show()

                    // 显示一定的时间后移除浮窗
                    countDownTimer = object : CountDownTimer(1500L * duration, 200) {
                        override fun onTick(millisUntilFinished: Long) {}
                        // Removes the float duration x 1.5 s after showing it (1.5 s short, 4.5 s
                        // long), and ticks do nothing.
                        override fun onFinish() {
                            closeAppFloat()
                            dismissCountDownTimer()
                        }
                    }.start()

                } else {
                    // Without float permission the text goes to NativeToast instead, and no timer
                    // is started.
                    NativeToast.showToast(text, if (duration > 1) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                }
            }
        }
    }
}
