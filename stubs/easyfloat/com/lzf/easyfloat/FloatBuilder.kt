// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.utils.DisplayUtils

/** Describes one float; [show] inflates it and adds it as a system overlay window. */
class FloatBuilder internal constructor(private val context: Context) {
    private var layoutId = 0
    private var invokeView: ((View) -> Unit)? = null
    private var tag = "default"
    private var dragEnable = true
    private var hasEditText = false
    private var locationX = 0
    private var locationY = 0
    private var gravity = Gravity.TOP or Gravity.START
    private var offsetX = 0
    private var offsetY = 0
    private var widthMatch = false
    private var heightMatch = false
    private var displayHeight: ((Context) -> Int)? = null
    private val callbacks = FloatCallbacks()

    /** The layout to inflate; [invokeView] runs with the float's root view once it is in its window. */
    fun setLayout(layoutId: Int, invokeView: (View) -> Unit) = apply {
        this.layoutId = layoutId
        this.invokeView = invokeView
    }

    /** ALL_TIME, the only pattern, is what this float always does. */
    fun setShowPattern(showPattern: ShowPattern) = this

    /** DEFAULT, the only pattern, means no edge snapping, which is what this float always does. */
    fun setSidePattern(sidePattern: SidePattern) = this

    fun setTag(tag: String) = apply { this.tag = tag }

    fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }

    /** Marks a float whose EditText may take the keyboard through InputMethodUtils. */
    fun hasEditText(hasEditText: Boolean) = apply { this.hasEditText = hasEditText }

    /** Absolute position from the top-left; (0, 0) counts as none and gravity places the float. */
    fun setLocation(x: Int, y: Int) = apply {
        locationX = x
        locationY = y
    }

    /** Where on the display the float goes when no location is set, moved by the offsets. */
    fun setGravity(gravity: Int, offsetX: Int, offsetY: Int) = apply {
        this.gravity = gravity
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    fun setMatchParent(widthMatch: Boolean, heightMatch: Boolean) = apply {
        this.widthMatch = widthMatch
        this.heightMatch = heightMatch
    }

    /** Only null (no animation) is used, and this float never animates. */
    fun setAnimator(animator: Any?) = this

    /** Only null (no animation) is used, and this float never animates. */
    fun setAppFloatAnimator(animator: Any?) = this

    /** The usable display height, for placing the float and keeping drags inside it. */
    fun setDisplayHeight(displayHeight: (Context) -> Int) = apply { this.displayHeight = displayHeight }

    fun registerCallback(builder: FloatCallbacks.() -> Unit) = apply { callbacks.builder() }

    /**
     * Inflates the layout into a new root and adds it as an overlay window under the tag, then
     * runs the setLayout block, createResult(true, null, view) and show(view). A tag already on
     * screen adds nothing and reports createResult(false, reason, null).
     */
    fun show() {
        if (EasyFloat.floats.containsKey(tag)) {
            callbacks.onCreateResult?.invoke(false, "A float with tag \"$tag\" already exists", null)
            return
        }
        // No overlay-permission check comes first in this stub, while EasyFloat's show requests
        // the permission when it is missing before it creates the float.
        val windowManager = DisplayUtils.windowManager(context)
        val root = FloatRootLayout(context, windowManager, callbacks, dragEnable, hasEditText, displayHeight)
        LayoutInflater.from(context).inflate(layoutId, root, true)
        val params = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            gravity = Gravity.TOP or Gravity.START
            width = if (widthMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            height = if (heightMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        place(root, params)
        windowManager.addView(root, params)
        EasyFloat.floats[tag] = root
        invokeView?.invoke(root)
        callbacks.onCreateResult?.invoke(true, null, root)
        callbacks.onShow?.invoke(root)
    }

    /** Sets params.x/y from the location, or else from gravity and offsets on the display. */
    private fun place(root: FloatRootLayout, params: WindowManager.LayoutParams) {
        if (locationX != 0 || locationY != 0) {
            params.x = locationX
            params.y = locationY
            return
        }
        val displayWidth = root.displayWidth()
        val displayHeight = root.usableDisplayHeight()
        root.measure(measureSpec(params.width, displayWidth), measureSpec(params.height, displayHeight))
        val width = root.measuredWidth
        val height = root.measuredHeight
        val absolute = Gravity.getAbsoluteGravity(gravity, context.resources.configuration.layoutDirection)
        params.x = offsetX + when (absolute and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> (displayWidth - width) / 2
            Gravity.RIGHT -> displayWidth - width
            else -> 0
        }
        params.y = offsetY + when (absolute and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.CENTER_VERTICAL -> (displayHeight - height) / 2
            Gravity.BOTTOM -> displayHeight - height
            else -> 0
        }
    }

    private fun measureSpec(size: Int, displaySize: Int) =
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            View.MeasureSpec.makeMeasureSpec(displaySize, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(displaySize, View.MeasureSpec.AT_MOST)
        }
}
