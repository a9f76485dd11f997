package com.dorronor.mall.widget

import android.content.Context
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeCategory

/** The takeaway shop categories, "all" first; a pick closes it and hands its title and id to the listener. */
class WaiMaiShopCategoryPopWin(context: Context) : SortPopWin2(context) {
    fun setPrimaryDataList(list: List<HomeCategory.ItemsBean>?) {
        sortTitle = listOf(context.getString(R.string.全部分类)) + list.orEmpty().map { it.title }
        sortDataList = listOf("") + list.orEmpty().map { it.cate_id }
    }

    override fun setListener(listener: OnSortListener?) = super.setListener { title, cateId ->
        dismiss()
        listener?.onSort(title, cateId)
    }
}
