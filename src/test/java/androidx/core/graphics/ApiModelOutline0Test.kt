/*
 * A Robolectric test that calls each ApiModelOutline0 wrapper once. It checks that each wrapper
 * either creates the platform object with the given values or passes the call through to that
 * object.
 */
package androidx.core.graphics

import android.app.NotificationManager
import android.content.Intent
import android.content.res.Configuration
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiModelOutline0Test {
    @Test
    fun eachWrapperMakesOrPassesOnThePlatformObject() {
        // A fully set-up activity serves as the context for the wrappers that need one.
        val context = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val channel = ApiModelOutline0.newNotificationChannel("id", "name", NotificationManager.IMPORTANCE_LOW)
        assertEquals(listOf("id", "name", NotificationManager.IMPORTANCE_LOW), listOf(channel.id, channel.name, channel.importance))
        val intent = Intent("go")
        assertEquals(intent, ApiModelOutline0.newJobWorkItem(intent).intent)
        assertEquals("s", ApiModelOutline0.newShortcutInfoBuilder(context, "s").setShortLabel("l").build().id)
        // A non-null token shows that a real media session was created.
        assertNotNull(ApiModelOutline0.newMediaSession(context, "tag", null).sessionToken)
        assertNotNull(ApiModelOutline0.getDialogBackInvokedDispatcher(ComponentDialog(context)))
        val configuration = Configuration()
        ApiModelOutline0.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES)
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode)
        val attrs = intArrayOf(android.R.attr.layout_width)
        // No assertion follows, so this step passes as long as the call does not throw.
        ApiModelOutline0.saveStyleableAttributeData(CoordinatorLayout(context), context, attrs, null, context.obtainStyledAttributes(attrs), 0, 0)
    }
}
