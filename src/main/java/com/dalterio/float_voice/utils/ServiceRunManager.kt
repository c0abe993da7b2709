/*
 * Tells whether a service class is running by searching the ActivityManager's list of running
 * services for its class name.
 */
package com.dalterio.float_voice.utils

import android.app.ActivityManager
import android.content.Context

object ServiceRunManager {
    /**
     * True when a running service has the class name [className]. Since Android 8.0 the system
     * only reports this app's own services, which is all this is used for.
     */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE lifts the limit on the list; the match is on the fully qualified name, as
        // Class.name gives it.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
