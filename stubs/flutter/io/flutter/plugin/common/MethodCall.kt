// Stand-in for Flutter's embedding (not served by any registry here): a method call whose
// arguments, when given by key, are a Map.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
