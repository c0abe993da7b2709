// A small replacement for the BRV list library (com.drake.brv), written for this project because
// no registry serves it. Only the members this project calls are here.
package com.drake.brv

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of models, each with the layout registered for its class through [addType].
 * The view type of a row is its layout resource id.
 */
class BrvAdapter : RecyclerView.Adapter<BrvHolder>() {
    private val layouts = LinkedHashMap<Class<*>, Int>()
    private val clicks = LinkedHashMap<Int, BrvHolder.(viewId: Int) -> Unit>()
    private var bindBlock: (BrvHolder.() -> Unit)? = null
    private var clickThrottle = 0L
    private var lastClickAt = -1L
    private var items: List<Any?> = emptyList()

    /** The shown models. Assigning replaces the whole list and redraws every row. */
    var models: List<Any?>?
        get() = items
        set(value) {
            items = value?.toList() ?: emptyList()
            notifyDataSetChanged()
        }

    /** Shows models of class [M] with the layout [layout]. */
    inline fun <reified M> addType(@LayoutRes layout: Int) {
        addType(M::class.java, layout)
    }

    fun addType(type: Class<*>, @LayoutRes layout: Int) {
        layouts[type] = layout
    }

    /** Runs [block] each time a row is bound. */
    fun onBind(block: BrvHolder.() -> Unit) {
        bindBlock = block
    }

    /** Runs [block] with the row's holder when the view [id] inside a row is tapped. */
    fun onClick(@IdRes id: Int, block: BrvHolder.(viewId: Int) -> Unit) {
        clicks[id] = block
    }

    /** Taps arriving within [ms] milliseconds of the previous accepted tap are ignored. */
    fun setClickThrottle(ms: Long) {
        clickThrottle = ms
    }

    /**
     * Replaces the list through DiffUtil: items and contents count as the same when the models
     * are equal, so unchanged rows are not rebound. Must run on the main thread.
     */
    fun setDiffModels(newModels: List<Any?>?) {
        val old = items
        val new = newModels?.toList() ?: emptyList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) = old[oldPos] == new[newPos]
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = old[oldPos] == new[newPos]
        })
        items = new
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val type = items[position]?.javaClass
        return type?.let { layouts[it] } ?: throw IllegalStateException("No layout added for model type ${type?.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrvHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = BrvHolder(view)
        for ((id, block) in clicks) {
            val target = view.findViewById<android.view.View>(id) ?: continue
            target.setOnClickListener { handleClick(holder, id, block) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BrvHolder, position: Int) {
        holder.boundModel = items[position]
        bindBlock?.invoke(holder)
    }

    private fun handleClick(holder: BrvHolder, id: Int, block: BrvHolder.(viewId: Int) -> Unit) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || position >= items.size) return
        val now = SystemClock.uptimeMillis()
        if (clickThrottle > 0 && lastClickAt >= 0 && now - lastClickAt < clickThrottle) return
        lastClickAt = now
        holder.boundModel = items[position]
        holder.block(id)
    }
}
