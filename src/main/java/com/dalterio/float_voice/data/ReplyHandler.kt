/*
 * Pairs one Flutter method call with its pending Result, so the answer can be given later; success
 * passes the value straight to Dart.
 */
package com.dalterio.float_voice.data

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Sends the reply of one method call back to Dart. It does not switch threads, so callers reply
 * from the thread Flutter expects (the platform thread).
 */
class ReplyHandler(val call: MethodCall, private val result: MethodChannel.Result) {
    fun success(value: Any?) {
        result.success(value)
    }
}
