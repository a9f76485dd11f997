/*
 * Shows the chosen subcategories as tags, followed by one extra "choose category" tag. The extra
 * position has no item, so binding uses getOrNull and the listener receives null for it. Tapping a
 * real tag marks it as selected and redraws every tag.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean
import com.dorronor.waimai.R

/** The chosen life subcategories, then a "choose" cell that the listener gets as null; a tap marks a subcategory. */
class HpSubCategoryAdapter2(context: Context) : BaseRvAdapter<HpSubCateInfoBean?>(context) {
    private var selected: HpSubCateInfoBean? = null
    val cateList get() = data.filterNotNull()
    /**
     * This is -1 when nothing is selected or when the selected item is no longer in data.
     */
    val selectedSubCategoryIndex get() = data.indexOf(selected)

    fun isEmpty() = data.isEmpty()

    fun setSelectSubCategory(cate: HpSubCateInfoBean) {
        selected = cate
        notifyDataSetChanged()
    }

    /**
     * One more than data, because the last position is the choose tag.
     */
    override fun getItemCount() = data.size + 1

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_search_tag_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val cate = data.getOrNull(position)
        (holder.itemView as TextView).apply {
            text = cate?.title ?: context.getString(R.string.选择分类)
            isSelected = cate != null && cate == selected
            setOnClickListener {
                if (cate != null) setSelectSubCategory(cate)
                listener?.onItemClick(position, cate)
            }
        }
    }
}
