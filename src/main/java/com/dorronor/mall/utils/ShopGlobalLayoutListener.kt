package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.model.HomeShopItems
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Thin for now (the home lists fill it in): sets up the "shop" module's shop list after its first layout. */
class ShopGlobalLayoutListener(
    private val root: View, h: Int, data: HpShopBean, parent: ViewGroup, llShopCategoryTemp: View, mallData: ShopListBean?,
    rvShops: RecyclerView, threeMenusShow: Boolean, rvThreeMenu: RecyclerView, srlMain: SmartRefreshLayout,
    waimaiData: HomeShopItems?, llCategoryRoot: View, llShopCategory: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = root.viewTreeObserver.removeOnGlobalLayoutListener(this)
}
