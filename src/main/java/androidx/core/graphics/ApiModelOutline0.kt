/*
 * Wraps single platform and library calls in static methods that Java callers can reach on the
 * object's class. Every method except noop passes its arguments unchanged to one constructor,
 * getter, setter or member call, and none keeps state.
 */
package androidx.core.graphics

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.media.session.MediaSession
import android.os.Bundle
import android.util.AttributeSet
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** Keeps calls to newer platform APIs out of the classes that use them. */
object ApiModelOutline0 {
    @JvmStatic
    fun newNotificationChannel(id: String, name: CharSequence, importance: Int) = NotificationChannel(id, name, importance)

    @JvmStatic
    fun newJobWorkItem(intent: Intent) = JobWorkItem(intent)

    /**
     * Returns the builder itself without calling build, so the caller still sets the shortcut's
     * fields and builds it.
     */
    @JvmStatic
    fun newShortcutInfoBuilder(
        context: Context,
        id: String
    ) = ShortcutInfo.Builder(context, id)

    /**
     * A null extras bundle is passed through as is.
     */
    @JvmStatic
    fun newMediaSession(
        context: Context,
        tag: String,
        extras: Bundle?
    ) = MediaSession(context, tag, extras)

    @JvmStatic
    fun getDialogBackInvokedDispatcher(receiver: ComponentDialog): OnBackInvokedDispatcher = receiver.getOnBackInvokedDispatcher()

    @JvmStatic
    fun noop() {
    }

    @JvmStatic
    fun setColorMode(
        receiver: Configuration,
        value: Int
    ) {
        // Assignment replaces the whole colour-mode value, including both its wide-gamut and HDR
        // bits, rather than merging with the old one.
        receiver.colorMode = value
    }

    @JvmStatic
    fun saveStyleableAttributeData(
        receiver: CoordinatorLayout,
        context: Context,
        attrs: IntArray,
        attributeSet: AttributeSet?,
        ta: TypedArray,
        index: Int,
        styleResId: Int
    ) {
        // Forwards all six values in their given order to the View method that records styleable
        // attribute data.
        receiver.saveAttributeDataForStyleable(context, attrs, attributeSet, ta, index, styleResId)
    }
}
