/*
 * Shows each item's toString in a single TextView row and keeps exactly one row selected through
 * selectIndex, which starts at 0, so the first row begins selected.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R

class ItemAdapter<T> constructor(context: Context) : BaseRvAdapter<T>(context) {

    var selectIndex = 0

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.list_item_address_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data: T = this.data[position]
        val title: TextView = holder.itemView as TextView
        title.text = data.toString()
        title.isSelected = selectIndex == position
        title.setOnClickListener {
            // A tap on the selected row does nothing; otherwise every row is rebound so both the
            // old and new rows refresh isSelected, and then the listener gets the position and
            // item.
            if (position != selectIndex) {
                selectIndex = position
                notifyDataSetChanged()
                listener?.onItemClick(position, data)

            }
        }
    }

}
