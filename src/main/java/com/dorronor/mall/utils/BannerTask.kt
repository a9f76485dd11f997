package com.dorronor.mall.utils

import android.graphics.Color
import android.os.Handler
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Every 4 s scrolls the list to its next item (back to the first after the last) and lights that item's dot; stops once the list has left the window. */
class BannerTask(private val rv: RecyclerView, private val handler: Handler, private val llDots: LinearLayout) : Runnable {
    private var shown = false

    override fun run() {
        if (rv.isAttachedToWindow) shown = true else if (shown) return
        val count = rv.adapter?.itemCount ?: 0
        if (shown && count > 1) {
            val next = ((rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + 1) % count
            rv.smoothScrollToPosition(next)
            for (i in 0 until llDots.childCount) llDots.getChildAt(i).setBackgroundColor(Color.parseColor(if (i == next) "#999999" else "#eeeeee"))
        }
        handler.postDelayed(this, 4000)
    }
}
