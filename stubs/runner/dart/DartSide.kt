// Stand-in for the app's Dart side, used to start the program: it starts MainActivity under
// Robolectric, sends each method call of a calls file to channel "float_voice" and prints the
// reply and the calls the plug-in sent back to Dart. A calls file has one call a line: the method
// name, then optionally a JSON object of arguments. Run: see README.md.
package dart

import android.os.Looper
import com.google.gson.Gson
import elnoro.ikun.chicken.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: "stubs/runner/sample-calls.txt").readLines()
        val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.binaryMessenger
        for (line in calls.map { it.trim() }.filter { it.isNotEmpty() }) {
            val method = line.substringBefore(' ')
            val json = line.substringAfter(' ', "").trim()
            var reply = "none came"
            // Arguments arrive as the Map that Gson parsed, so every JSON number is a Double,
            // while Flutter's codec would deliver Dart whole numbers as Integer or Long.
            messenger.send("float_voice", MethodCall(method, if (json.isEmpty()) null else Gson().fromJson(json, Map::class.java)),
                object : MethodChannel.Result {
                    override fun success(result: Any?) { reply = "value $result" }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode: $errorMessage" }
                    override fun notImplemented() { reply = "notImplemented" }
                })
            // Lets the main looper and background work (threads, Glide) settle.
            repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
            println("$method -> reply: $reply")
            messenger.callsToDart.forEach { (_, call) -> println("  to Dart: ${call.method} ${call.arguments}") }
            messenger.callsToDart.clear()
        }
    }
}
