// A small replacement for the BRV list library (com.drake.brv), written for this project because
// no registry serves it. Only the members this project calls are here.
package com.drake.brv

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/** One row of a [BrvAdapter]; the receiver of its onBind and onClick blocks. */
class BrvHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** The model of the row, set when it is bound and again before a click block runs. */
    @PublishedApi
    internal var boundModel: Any? = null

    val context: Context
        get() = itemView.context

    /** The row's model as [M]; throws ClassCastException when it is of another type. */
    inline fun <reified M> getModel(): M = boundModel as M

    /** The view with [id] inside the row; throws when the row has no such view. */
    fun <V : View> findView(@IdRes id: Int): V =
        itemView.findViewById<V>(id) ?: throw IllegalArgumentException("No view with id $id in this row")
}
