/*
 * The base class for the plug-in tests. Before each test it builds and resumes MainActivity, whose
 * Flutter engine registers the plug-in; after each test it dismisses every floating window and
 * clears the saved voice package. Calls travel through the engine's binary messenger on the
 * float_voice channel, and settle advances the main looper so that posted work and replies take
 * place.
 */
package elnoro.ikun.chicken.float_voice

import android.os.Looper
import android.view.View
import com.lzf.easyfloat.EasyFloat
import elnoro.ikun.chicken.MainActivity
import elnoro.ikun.chicken.float_voice.float_.float_view.FloatUtils
import elnoro.ikun.chicken.float_voice.float_.utils.ToastHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as Android does and talks to "float_voice" as the Dart side does. */
@RunWith(RobolectricTestRunner::class)
abstract class PluginTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    val messenger get() = activity.flutterEngine.binaryMessenger

    @Before
    fun start() {
        // setup runs the activity through create, start, postCreate, resume and visible, so the
        // plug-in is attached before any call.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun closeFloats() {
        // EasyFloat windows and FloatUtils.voicePackage outlive a single activity, so they are
        // cleared here; otherwise later tests would still see them.
        listOf(FloatUtils.ry_voice_package, FloatUtils.ry_select_window, ToastHelper.toastTag).forEach(EasyFloat::dismissAppFloat)
        FloatUtils.voicePackage = null
    }

    /** Sends a call; the returned function gives its reply: the value, "error", "notImplemented" or "none". */
    fun send(method: String, vararg args: Pair<String, Any?>): () -> Any? {
        // "none" remains while no reply has come, which tells an unanswered call apart from a null
        // result.
        var reply: Any? = "none"
        messenger.send("float_voice", MethodCall(method, mapOf(*args)), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        settle()
        return { reply }
    }

    fun call(method: String, vararg args: Pair<String, Any?>) = send(method, *args)()

    /** Waits up to a second for a reply that background work posts to the main thread. */
    fun await(reply: () -> Any?): Any? {
        repeat(50) { if (reply() == "none") { Thread.sleep(20); settle() } }
        return reply()
    }

    /** Names (and arguments) of the calls the plug-in sent to Dart since the last look. */
    fun toDart(): List<Pair<String, Any?>> =
        messenger.callsToDart.map { it.second.method to it.second.arguments }.also { messenger.callsToDart.clear() }

    /**
     * Advances the paused main looper's clock by ms and runs every post that falls due; 20 ms
     * covers posts made without delay.
     */
    fun settle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The file does not exist, so the bubble shows its placeholder; 0.5 and 0.6 are the rates that
     * size the picker.
     */
    fun openBubble() = call("openFloat", "floatImage" to "file:///none.png", "widthRate" to 0.5, "heightRate" to 0.6)

    fun float(tag: String): View? = EasyFloat.getAppFloatView(tag)

    fun tap(tag: String, id: Int) {
        float(tag)!!.findViewById<View>(id).performClick()
        settle()
    }
}
