package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpGoodsBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Thin for now (the home lists fill it in): sets up the "product" module's goods list after its first layout. */
class GoodsGlobalLayoutListener(
    private val root: View, parent: ViewGroup, llGoodsCategory: View, goodsBean: GoodsBean?, data: HpGoodsBean,
    rvShopGoods: RecyclerView, srlMain: SmartRefreshLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = root.viewTreeObserver.removeOnGlobalLayoutListener(this)
}
