/*
 * Adds spacePx above every row except the first, so gaps fall only between rows.
 */
package io.channel.plugin.android.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A gap of spacePx between a list's rows. */
class DividerItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and NO_POSITION (-1) both get no offset.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacePx
    }
}
