/*
 * Fills BaseRvAdapter rows, whose root view must be a TextView for the cast, with each item's
 * toString(), and reports taps to BaseRvAdapter's listener.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R

/** A one-line list: each row shows its item's toString(). */
class UniversalItemAdapter<T>(context: Context) : BaseRvAdapter<T>(context) {
    override fun getLayoutResourceId(viewType: Int): Int = R.layout.mall_item_universal

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = item.toString()
        // The position passed is the one captured when the row was bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
