// Stand-in for Flutter's embedding (not served by any registry here): the Dart side's door.
// `send` delivers a call from Dart to the handler set for a channel; the calls the plug-ins send
// to Dart are kept in `callsToDart` for the Dart side to read.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val callsToDart = ArrayList<Pair<String, MethodCall>>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Like the engine: no handler answers notImplemented, a handler that throws answers an error. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        try {
            handler.onMethodCall(call, result)
        } catch (e: Exception) {
            // Sends e.toString() as the message, while Flutter's MethodChannel sends the
            // exception's message and its stack trace.
            result.error("error", e.toString(), null)
        }
    }

    fun sendToDart(channel: String, call: MethodCall) {
        callsToDart.add(channel to call)
    }
}
