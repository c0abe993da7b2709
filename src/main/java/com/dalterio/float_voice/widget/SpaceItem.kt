/*
 * Adds the same gap below every row, the last one included, and no offset on the other three
 * sides.
 */
package com.dalterio.float_voice.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [bottom] pixels of space below each row. */
class SpaceItem(private val bottom: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, bottom)
    }
}
