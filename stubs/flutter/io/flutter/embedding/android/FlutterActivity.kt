// Stand-in for Flutter's embedding (not served by any registry here): an Activity that makes an
// engine, lets the subclass configure it, attaches the ActivityAware plug-ins and forwards
// activity results to their listeners.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set
    private val bindings = ArrayList<Pair<ActivityAware, ActivityPluginBinding>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        for (plugin in flutterEngine.plugins.added) {
            if (plugin is ActivityAware) {
                val binding = ActivityPluginBinding(this)
                bindings.add(plugin to binding)
                plugin.onAttachedToActivity(binding)
            }
        }
    }

    /**
     * Empty by default here, while Flutter's FlutterActivity registers the generated plug-ins in
     * it.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stops at the first listener that returns true, while Flutter gives every result to all
        // listeners.
        bindings.any { (_, binding) -> binding.resultListeners.any { it.onActivityResult(requestCode, resultCode, data) } }
    }

    override fun onDestroy() {
        bindings.forEach { (plugin, _) -> plugin.onDetachedFromActivity() }
        bindings.clear()
        super.onDestroy()
    }
}
