package com.dorronor.mall.widget

import android.content.Context

/** The takeaway shop list's sort choices; a pick closes it. */
class WaiMaiShopSortPopWin(context: Context) : SortPopWin2(context) {
    override fun setListener(listener: OnSortListener?) = super.setListener { title, sort ->
        dismiss()
        listener?.onSort(title, sort)
    }
}
