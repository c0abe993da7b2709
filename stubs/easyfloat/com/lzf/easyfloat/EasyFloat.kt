// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat

import android.app.Application
import android.content.Context
import android.view.View

/** Entry point: builds floats and finds, shows, hides and removes them by tag. */
object EasyFloat {
    /** The floats now in a window, by tag. Touched on the main thread only. */
    internal val floats = HashMap<String, FloatRootLayout>()

    internal var application: Application? = null

    /** Keeps the application; nothing else needs setting up. */
    fun init(application: Application, isDebug: Boolean) {
        // isDebug is ignored in this stub, while EasyFloat's init keeps it to switch its logging
        // on.
        this.application = application
    }

    /** Starts describing a new float; [FloatBuilder.show] puts it on screen. */
    fun with(context: Context): FloatBuilder = FloatBuilder(context)

    /** The root view in the float's window, or null when no float has this tag. */
    fun getAppFloatView(tag: String): View? = floats[tag]

    /** True only for a float that exists and is visible. */
    fun appFloatIsShow(tag: String): Boolean = floats[tag]?.visibility == View.VISIBLE

    /** Makes the float visible again and calls its show callback. */
    fun showAppFloat(tag: String) {
        val float = floats[tag] ?: return
        float.visibility = View.VISIBLE
        float.callbacks.onShow?.invoke(float)
    }

    /** Makes the float GONE (its window stays) and calls its hide callback. */
    fun hideAppFloat(tag: String) {
        val float = floats[tag] ?: return
        float.visibility = View.GONE
        float.callbacks.onHide?.invoke(float)
    }

    /** Removes the float's window, calls its dismiss callback and forgets the tag. */
    fun dismissAppFloat(tag: String) {
        val float = floats.remove(tag) ?: return
        float.windowManager.removeView(float)
        float.callbacks.onDismiss?.invoke()
    }

    /** Turns dragging of the float on or off. */
    fun appFloatDragEnable(enable: Boolean, tag: String) {
        floats[tag]?.dragEnable = enable
    }
}
