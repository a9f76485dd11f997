package com.dorronor.mall.widget

import android.content.Context
import com.dorronor.mall.model.MallCateBean
import com.dorronor.waimai.R

/** The mall shop categories, "all" first; a pick hands its title and id to the listener (the caller dismisses it). */
class MallShopCategoryPopWin2(context: Context) : SortPopWin2(context) {
    fun setCategoryDataList(list: List<MallCateBean.ItemsBean>) {
        sortTitle = listOf(context.getString(R.string.全部分类)) + list.map { it.title }
        sortDataList = listOf("") + list.map { it.cate_id }
    }
}
