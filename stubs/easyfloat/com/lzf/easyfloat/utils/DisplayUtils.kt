// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DisplayUtils {
    /** The display's height less the navigation bar's height (0 when the system has no such dimen). */
    fun rejectedNavHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager(context).defaultDisplay.getRealMetrics(metrics)
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // The dimen is always subtracted here, while EasyFloat's version subtracts only a
        // navigation bar that is present.
        val navHeight = if (id != 0) context.resources.getDimensionPixelSize(id) else 0
        return metrics.heightPixels - navHeight
    }

    /** Width and height of the display as the WindowManager reports them. */
    internal fun displaySize(context: Context): Pair<Int, Int> {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager(context).defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels to metrics.heightPixels
    }

    internal fun windowManager(context: Context) =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
