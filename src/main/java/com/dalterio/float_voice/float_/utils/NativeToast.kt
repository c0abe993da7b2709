/*
 * Shows an ordinary Android toast through the plug-in's shared context, and does nothing while
 * that context is still unset.
 */
package com.dalterio.float_voice.float_.utils

import android.widget.Toast
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin

/**
 * Plain system toast, used when overlay permission is missing. Must be called on the main thread
 * (ToastHelper calls it from a main-looper post).
 */
object NativeToast {
    fun showToast(text: CharSequence, length: Int) {
        // With no context, nothing is shown.
        val context = FloatVoicePlugin.context ?: return
        Toast.makeText(context, text, length).show()
    }
}
