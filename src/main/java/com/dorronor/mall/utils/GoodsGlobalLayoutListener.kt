/*
 * Runs once, after the view tree first lays out. It unregisters itself, then finds the enclosing
 * NestedScrollView and root's offset in it. It then builds a GoodsCategory over the goods
 * RecyclerView and the refresh layout, and over the scroll view when one is found.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpGoodsBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** After the first layout: sets up the "product" module's goods list ("one" or "two" columns) with its tabs. */
class GoodsGlobalLayoutListener(
    private val root: View, parent: ViewGroup, private val llGoodsCategory: View, private val goodsBean: GoodsBean?,
    private val data: HpGoodsBean, private val rvShopGoods: RecyclerView, private val srlMain: SmartRefreshLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val (nsv, top) = scrollOf(root)
        GoodsCategory(root.context, llGoodsCategory, llGoodsCategory, top, false, goodsBean).apply {
            // A missing default column setting falls back to two, and null buttons, style or color
            // become empty strings or lists.
            setRecyclerView(data.button.orEmpty(), data.defaultX ?: "two", data.newX.style.orEmpty(), data.newX.color.orEmpty(), rvShopGoods)
            setRefreshLayout(srlMain)
            nsv?.let { setNestedScrollView(it) }
        }
    }
}
