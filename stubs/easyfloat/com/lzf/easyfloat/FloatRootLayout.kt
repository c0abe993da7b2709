// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.utils.DisplayUtils

/**
 * The root of a float's window: holds the inflated layout, reports touches, and drags the window
 * once a touch moves past the touch slop (a touch that does not move stays a tap for the children).
 */
@SuppressLint("ViewConstructor")
internal class FloatRootLayout(
    context: Context,
    val windowManager: WindowManager,
    val callbacks: FloatCallbacks,
    var dragEnable: Boolean,
    val hasEditText: Boolean,
    private val displayHeight: ((Context) -> Int)?,
) : FrameLayout(context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0
    private var dragging = false

    val windowParams: WindowManager.LayoutParams
        get() = layoutParams as WindowManager.LayoutParams

    fun displayWidth(): Int = DisplayUtils.displaySize(context).first

    fun usableDisplayHeight(): Int = displayHeight?.invoke(context) ?: DisplayUtils.displaySize(context).second

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        callbacks.onTouchEvent?.invoke(this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = track(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        return true
    }

    /** Follows one gesture; returns true while it is a drag. */
    private fun track(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = windowParams.x
                startY = windowParams.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (dragEnable) {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) dragging = true
                if (dragging) {
                    moveTo(startX + dx.toInt(), startY + dy.toInt())
                    callbacks.onDrag?.invoke(this, event)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                callbacks.onDragEnd?.invoke(this)
                return true
            }
        }
        return dragging
    }

    /** Moves the window to (x, y), kept inside the display. */
    private fun moveTo(x: Int, y: Int) {
        val params = windowParams
        params.x = x.coerceIn(0, maxOf(0, displayWidth() - width))
        params.y = y.coerceIn(0, maxOf(0, usableDisplayHeight() - height))
        windowManager.updateViewLayout(this, params)
    }
}
