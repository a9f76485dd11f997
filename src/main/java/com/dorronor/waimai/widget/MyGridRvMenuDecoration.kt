package com.dorronor.waimai.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Gaps of [space] px between the cells of a grid menu (none at its outer edges). */
class MyGridRvMenuDecoration(private val space: Int, private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spans = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val pos = parent.getChildAdapterPosition(view)
        outRect.left = pos % spans * space / spans
        outRect.right = space - (pos % spans + 1) * space / spans
        if (pos >= spans) outRect.top = space
    }
}
