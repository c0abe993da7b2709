// Stand-in for Flutter's embedding (not served by any registry here): the engine holds the
// messenger through which the Dart side and the plug-ins talk, and the added plug-ins.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    private val applicationContext: Context = context.applicationContext
    val binaryMessenger = BinaryMessenger()
    val plugins = Plugins()

    inner class Plugins {
        val added = ArrayList<FlutterPlugin>()

        // Adds a duplicate again, while Flutter's registry skips a plug-in class already added.
        fun add(plugin: FlutterPlugin) {
            added.add(plugin)
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger))
        }
    }
}
