/*
 * Launches this app's own entry activity on behalf of the plug-in.
 */
package elnoro.ikun.chicken.float_voice.utils

import android.app.Activity
import android.content.Intent

object ActivityUtils {
    /**
     * Brings this app's launch activity to the front. Does nothing when the package has no launch
     * activity.
     */
    fun startApp(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // REORDER_TO_FRONT raises an existing instance of the activity instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
