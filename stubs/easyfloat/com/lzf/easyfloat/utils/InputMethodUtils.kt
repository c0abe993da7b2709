// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.utils

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lzf.easyfloat.EasyFloat

/** Lets an EditText in a float (a window that is normally not focusable) take the keyboard. */
object InputMethodUtils {
    /** Tag of the float made focusable by the last openInputMethod. */
    private var focusedTag: String? = null

    /**
     * Makes the float under [tag] focusable when it was built with hasEditText(true), focuses
     * [editText] and shows the keyboard.
     */
    fun openInputMethod(editText: EditText, tag: String) {
        val float = EasyFloat.floats[tag]
        if (float != null && float.hasEditText) {
            val params = float.windowParams
            if (params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0) {
                params.flags = params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
                float.windowManager.updateViewLayout(float, params)
            }
            focusedTag = tag
        }
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    /** Hides the keyboard and makes the float opened for input not focusable again. */
    fun closedInputMethod() {
        // This stub takes no tag and closes only the float opened last, while EasyFloat's
        // closedInputMethod takes the float's tag.
        val float = focusedTag?.let { EasyFloat.floats[it] }
        focusedTag = null
        if (float == null) return
        val imm = float.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(float.windowToken, 0)
        val params = float.windowParams
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        float.windowManager.updateViewLayout(float, params)
    }
}
