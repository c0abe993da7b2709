// A small replacement for the BRV list library (com.drake.brv), written for this project because
// no registry serves it. Only the members this project calls are here.
package com.drake.brv.utils

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BrvAdapter

/** Sets a vertical LinearLayoutManager and returns this RecyclerView. */
fun RecyclerView.linear(): RecyclerView {
    // Always vertical and not reversed in this stub, while BRV's linear also takes orientation and
    // reverse arguments, with these as their defaults.
    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    return this
}

/** Creates an adapter, runs [block] on it, sets it on this RecyclerView and returns it. */
fun RecyclerView.setup(block: BrvAdapter.() -> Unit): BrvAdapter {
    val adapter = BrvAdapter()
    adapter.block()
    this.adapter = adapter
    return adapter
}

/** The models of the adapter set by [setup]; null when this RecyclerView has no such adapter. */
val RecyclerView.models: List<Any?>?
    get() = (adapter as? BrvAdapter)?.models

/** Replaces the whole list and redraws every row. */
fun RecyclerView.setModels(models: List<Any?>?) {
    brvAdapter().models = models
}

/**
 * Replaces the list through DiffUtil, so unchanged rows are not rebound. Safe from any thread:
 * off the main thread the work is posted to the main Looper.
 */
fun RecyclerView.setDifferModels(models: List<Any?>?) {
    val adapter = brvAdapter()
    if (Looper.myLooper() == Looper.getMainLooper()) {
        adapter.setDiffModels(models)
    } else {
        val snapshot = models?.toList()
        Handler(Looper.getMainLooper()).post { adapter.setDiffModels(snapshot) }
    }
}

private fun RecyclerView.brvAdapter(): BrvAdapter =
    adapter as? BrvAdapter ?: throw IllegalStateException("Call setup { } on this RecyclerView first")
