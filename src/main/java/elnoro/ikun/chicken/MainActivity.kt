/*
 * Hosts the Flutter app and adds FloatVoicePlugin to its engine alongside the default plugins.
 */
package elnoro.ikun.chicken

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // This is added after the super call, which registers the generated plugins first.
        flutterEngine.plugins.add(FloatVoicePlugin())
    }
}
