// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat

import android.view.MotionEvent
import android.view.View

/** The lifecycle and touch callbacks of one float, set inside FloatBuilder.registerCallback { }. */
class FloatCallbacks {
    internal var onCreateResult: ((Boolean, String?, View?) -> Unit)? = null
    internal var onShow: ((View) -> Unit)? = null
    internal var onHide: ((View) -> Unit)? = null
    internal var onDismiss: (() -> Unit)? = null
    internal var onTouchEvent: ((View, MotionEvent) -> Unit)? = null
    internal var onDrag: ((View, MotionEvent) -> Unit)? = null
    internal var onDragEnd: ((View) -> Unit)? = null

    /** Called once by show(): (created, reason when not, the float's view when created). */
    fun createResult(action: (Boolean, String?, View?) -> Unit) { onCreateResult = action }

    /** Called when the float is shown, at creation and by EasyFloat.showAppFloat. */
    fun show(action: (View) -> Unit) { onShow = action }

    /** Called by EasyFloat.hideAppFloat. */
    fun hide(action: (View) -> Unit) { onHide = action }

    /** Called after EasyFloat.dismissAppFloat removed the window. */
    fun dismiss(action: () -> Unit) { onDismiss = action }

    /** Called for every touch event the float's root view receives. */
    fun touchEvent(action: (View, MotionEvent) -> Unit) { onTouchEvent = action }

    /** Called on every move while the float is being dragged, after the window moved. */
    fun drag(action: (View, MotionEvent) -> Unit) { onDrag = action }

    /** Called when the finger lifts at the end of a drag. */
    fun dragEnd(action: (View) -> Unit) { onDragEnd = action }
}
