/*
 * Each chip's selected look comes from whether FilterBean holds its key, so the chips follow that
 * shared filter state rather than any state kept in this adapter.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.adapter.MallListAdapter
import com.dorronor.mall.model.HpShopBean.QuickFilterBean.ContentBean
import com.dorronor.waimai.R
import com.dorronor.waimai.model.FilterBean

/** The shop lists' quick filters: a tap toggles the chip's key in FilterBean, then tells the listener. */
class MyThreeMenuAdapter(context: Context) : MallListAdapter<ContentBean>(R.layout.item_search_tag_layout) {
    private var onItemClick: ((ContentBean) -> Unit)? = null

    fun setOnItemClickListener(listener: (ContentBean) -> Unit) {
        onItemClick = listener
    }

    fun setData(list: List<ContentBean>) = data.clearAndAdd(list)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).apply {
            text = item.title
            isSelected = FilterBean.has(item.key)
            setOnClickListener {
                // Setting null clears the key. For example, an unset key takes item.val, and a set
                // one is removed.
                FilterBean.set(item.key, if (FilterBean.has(item.key)) null else item.`val`)
                notifyDataSetChanged()
                // The listener runs after FilterBean is updated, so it reads the new filter.
                onItemClick?.invoke(item)
            }
        }
    }
}
