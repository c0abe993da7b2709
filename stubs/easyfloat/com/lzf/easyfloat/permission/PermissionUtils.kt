// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.permission

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.lzf.easyfloat.interfaces.OnPermissionResult

object PermissionUtils {
    /** Whether this app may draw overlay windows. */
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * Answers true at once when allowed; otherwise opens the system's overlay-permission screen
     * and answers with the permission state once [activity] resumes after it.
     */
    fun requestPermission(activity: Activity, onPermissionResult: OnPermissionResult) {
        if (checkPermission(activity)) {
            onPermissionResult.permissionResult(true)
            return
        }
        // EasyFloat waits for the settings screen's activity result through a fragment, while this
        // stub answers on the next resume of this activity.
        val application = activity.application
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(resumed: Activity) {
                if (resumed !== activity) return
                application.unregisterActivityLifecycleCallbacks(this)
                onPermissionResult.permissionResult(checkPermission(activity))
            }

            override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityPaused(paused: Activity) {}
            override fun onActivityStopped(stopped: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(destroyed: Activity) {}
        }
        application.registerActivityLifecycleCallbacks(callbacks)
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        activity.startActivity(intent)
    }
}
