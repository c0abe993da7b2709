/*
 * Drives the plug-in's method channel end to end from a running MainActivity. Each test sends
 * calls the way Dart would, then checks the replies, the calls sent back to Dart, the EasyFloat
 * windows, toasts, started and stopped services, and persisted URI permissions. Helpers write
 * solid-colour PNG files to use as images and poll until Glide has put one on screen.
 */
package elnoro.ikun.chicken.float_voice

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dalterio.float_voice.service.KeepAliveService
import elnoro.ikun.chicken.App
import elnoro.ikun.chicken.MainActivity
import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.float_.utils.ToastHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

class ChannelTest : PluginTest() {
    @Test
    fun startRegistersPluginOnTheChannel() {
        assertTrue(App.application is App)
        assertEquals(Environment.getExternalStorageDirectory().absolutePath, call("getExternalStorageDirectory"))
        // An unknown method name is answered with notImplemented, not with an error.
        assertEquals("notImplemented", call("noSuchMethod"))
    }

    @Test
    fun overlayPermissionIsCheckedAndAskedFor() {
        // Robolectric reports no overlay permission by default, so the check starts false.
        assertEquals(false, call("checkFloatPermission"))
        // The reply stays "none" while the settings screen is open. It arrives only after the
        // activity resumes, which the pause and resume below imitate.
        val reply = send("openFloatPermission")
        assertEquals("none", reply())
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        settle()
        assertEquals(true, reply())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bubbleShowsRoundBorderedImageAndCloses() {
        val red = image(Color.RED)
        assertEquals(true, call("openFloat", "floatImage" to red, "widthRate" to 0.5, "heightRate" to 0.6))
        // Opening the bubble also asks Dart to refresh its column.
        assertEquals(listOf("refreshColumn" to null), toDart())
        assertEquals(true, call("floatIsShow"))
        val iv = float("ry_voice_package")!!.findViewById<ImageView>(R.id.iv_float)
        val bitmap = loaded(iv, Color.RED)
        // The corner lies outside the circle crop, so it is transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0))
        // The top-centre pixel lies on the border ring, and its green channel is above 150, unlike
        // the pure red image.
        assertTrue(Color.green(bitmap.getPixel(bitmap.width / 2, 0)) > 150)
        // changeFloatImage swaps the bubble's picture in place, and loaded then waits for the blue
        // one.
        assertEquals(true, call("changeFloatImage", "imageUrl" to image(Color.BLUE)))
        loaded(iv, Color.BLUE)
        assertEquals(true, call("closeFloat"))
        assertEquals(false, call("floatIsShow"))
    }

    @Test
    fun bubbleShowsThePlaceholderWhenItsImageCannotLoad() {
        openBubble()
        val iv = float("ry_voice_package")!!.findViewById<ImageView>(R.id.iv_float)
        // Because none.png does not exist, the bubble keeps the nomal_float placeholder.
        assertEquals(R.drawable.nomal_float, shadowOf(iv.drawable).createdFromResId)
    }

    @Test
    fun toastFloatsForOneAndAHalfSecondsWhenOverlaysAreAllowed() {
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call("toast", "text" to "Hi"))
        assertEquals("Hi", float(ToastHelper.toastTag)!!.findViewById<TextView>(R.id.tv_toast).text.toString())
        // A short floating toast is gone after 1.5 s of looper time.
        settle(1500)
        assertNull(float(ToastHelper.toastTag))
        ToastHelper.showLong("Long")
        // A long toast is still shown at 2 s and is gone once 4.6 s have passed in all.
        settle(2000)
        assertNotNull(float(ToastHelper.toastTag))
        settle(2600)
        assertNull(float(ToastHelper.toastTag))
    }

    @Test
    fun toastIsNativeWithoutOverlayPermissionAndShowsNullWithoutText() {
        // Without overlay permission no float appears and a native toast is used; a missing text
        // argument shows up as the word null.
        call("toast")
        assertNull(float(ToastHelper.toastTag))
        assertEquals("null", ShadowToast.getTextOfLatestToast())
        ToastHelper.showLong("Long")
        // The long native toast appears only after a main-looper post has run.
        settle()
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun startAppBringsTheLauncherActivityToTheFront() {
        assertEquals(true, call("startApp"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    }

    @Test
    fun protectServiceRunsInTheForegroundAndStops() {
        assertEquals(true, call("openProtectService"))
        val intent = shadowOf(activity).nextStartedService
        assertEquals(KeepAliveService::class.java.name, intent.component!!.className)
        // Robolectric records startService without running the service, so the test builds the
        // service and calls onStartCommand itself.
        val service = Robolectric.buildService(KeepAliveService::class.java, intent).create().get()
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1))
        assertNotNull(shadowOf(service).lastForegroundNotification)

        assertEquals(true, call("closeProtectService"))
        assertEquals(KeepAliveService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }

    @Test
    fun runningProtectServiceIsNotStartedAgain() {
        val manager = activity.getSystemService(ActivityManager::class.java)
        // Listing KeepAliveService as running makes openProtectService answer true without
        // starting the service again.
        shadowOf(manager).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(activity, KeepAliveService::class.java)
        }))
        assertEquals(true, call("openProtectService"))
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun activityResultElevenTakesTheUriPermission() {
        val uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")
        val request = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // After RESULT_OK, a result for request code 11 leaves the returned tree URI as a
        // persisted permission.
        activity.startActivityForResult(request, 11)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(uri, activity.contentResolver.persistedUriPermissions.single().uri)
        val plugin = activity.flutterEngine.plugins.added.single() as FloatVoicePlugin
        // Called directly, the plug-in claims code 11 and returns false for any other code.
        assertTrue(plugin.onActivityResult(11, Activity.RESULT_OK, Intent().setData(uri)))
        assertEquals(false, plugin.onActivityResult(12, Activity.RESULT_OK, Intent().setData(uri)))
    }

    @Test
    fun callsWithMissingPartsAnswerErrorOrChangeNothing() {
        // Without widthRate and heightRate, openFloat answers with an error and makes no bubble.
        // openBubble passes the same missing file together with both rates and succeeds.
        assertEquals("error", call("openFloat", "floatImage" to "file:///none.png"))
        assertNull(float("ry_voice_package"))
        // With no bubble shown, changeFloatImage still answers true and creates nothing.
        assertEquals(true, call("changeFloatImage", "imageUrl" to "file:///none.png"))
        assertNull(float("ry_voice_package"))
        // Malformed JSON produces an error reply that arrives on a later main-thread post, hence
        // the await.
        assertEquals("error", await(send("saveVoicePackages", "voicePackages" to "{")))
    }

    private fun image(color: Int): String {
        // Writes a 40 x 40 PNG of one colour to a temp file; the channel receives its absolute
        // path.
        val file = File.createTempFile("img", ".png")
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return file.absolutePath
    }

    /** Waits for Glide to put a bitmap whose centre has [color] into [iv]. */
    private fun loaded(iv: ImageView, color: Int): Bitmap {
        // Runs up to 100 rounds of a 20 ms real sleep plus a looper settle, about 2 s in all.
        // Glide decodes off the main thread and then delivers the result on it.
        repeat(100) {
            Thread.sleep(20)
            settle()
            val bitmap = (iv.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null && bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == color) return bitmap
        }
        throw AssertionError("no image of colour $color")
    }
}
