/*
 * Sets per-cell offsets so that a grid of spanCount columns gets equal gaps of the given dp
 * between cells, and optionally on the outer edges. Any other layout manager is treated as one
 * column.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Even gaps of [dp] between the cells of a grid, and around it too when [includeEdge]. */
class RvItemDecoration(context: Context, dp: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * The dp value is converted to pixels once, at construction, and truncated to whole pixels.
     */
    private val space = dp2px(dp, context).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val pos = parent.getChildAdapterPosition(view)
        val col = pos % spans
        if (includeEdge) {
            // With an edge, each column's left and right add up to more than space, but neighbours
            // always add up to exactly space. For example, with 3 spans and space 30 the pairs are
            // 30/10, 20/20 and 10/30.
            outRect.left = space - col * space / spans
            outRect.right = (col + 1) * space / spans
            // Only the first row gets a top gap; every row gets a bottom gap, so rows are space
            // apart and the grid has an edge all round.
            if (pos < spans) outRect.top = space
            outRect.bottom = space
        } else {
            // Without an edge, the same 3 spans and space 30 give 0/20, 10/10 and 20/0: the outer
            // sides stay flush and the inner gaps are still 30.
            outRect.left = col * space / spans
            outRect.right = space - (col + 1) * space / spans
            if (pos >= spans) outRect.top = space
        }
    }
}
