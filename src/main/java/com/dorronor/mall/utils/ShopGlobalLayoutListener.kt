/*
 * Sets up the shop module once, after the first layout pass. scrollOf walks up the parents of a
 * view, adding up each top offset until it meets a NestedScrollView. The listener passes that
 * offset and scroll view on: to MallShopCategory with the mall list when data.from is "all",
 * otherwise to WaiMaiShopCategory with the takeaway data, tabs and default.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.model.HomeShopItems
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** The scroll view around [v] and v's offset in it, which scrolls v to the top. */
internal fun scrollOf(v: View): Pair<NestedScrollView?, Int> {
    var c = v
    var y = 0
    while (true) {
        // Example: v at top 40 inside a LinearLayout at top 300 inside the scroll view gives 340.
        // The scroll view's own top is not added.
        y += c.top
        // A parent that is not a View ends the walk, returning no scroll view but the offset
        // summed so far.
        c = c.parent as? View ?: return null to y
        if (c is NestedScrollView) return c to y
    }
}

/** After the first layout: sizes the "shop" module to [h] and sets up the mall (from "all") or takeaway shop list. */
class ShopGlobalLayoutListener(
    private val root: View, private val h: Int, private val data: HpShopBean, parent: ViewGroup, llShopCategoryTemp: View,
    private val mallData: ShopListBean?, private val rvShops: RecyclerView, private val threeMenusShow: Boolean,
    private val rvThreeMenu: RecyclerView, private val srlMain: SmartRefreshLayout, private val waimaiData: HomeShopItems?,
    private val llCategoryRoot: View, private val llShopCategory: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        root.layoutParams.height = h
        root.requestLayout()
        val (nsv, top) = scrollOf(root)
        val ctx = root.context
        if (data.from == "all") {
            MallShopCategory(ctx, llShopCategory, llCategoryRoot, top, null, mallData).apply {
                setRecyclerView(rvShops)
                // The three-menu list is set up only when threeMenusShow is true; otherwise
                // rvThreeMenu is left untouched.
                if (threeMenusShow) setThreeMenuRecyclerView(data, rvThreeMenu)
                nsv?.let { setNestedScrollView(it) }
                setRefreshLayout(srlMain)
            }
        } else {
            WaiMaiShopCategory(ctx, llShopCategory, llCategoryRoot, data.from, top, waimaiData, data.tablist, data.defaultX).apply {
                setRecyclerView(data.defaultX.orEmpty(), rvShops)
                if (threeMenusShow) setThreeMenuRecyclerView(data, rvThreeMenu)
                nsv?.let { setNestedScrollView(it) }
                setRefreshLayout(srlMain)
            }
        }
    }
}
