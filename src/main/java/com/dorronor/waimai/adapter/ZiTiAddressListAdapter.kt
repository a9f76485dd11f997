/*
 * Lists pickup addresses, showing the selected row in blue with iv_select visible and the other
 * rows in grey. selectIndex marks the selection; it starts at 0 and changes when a row is tapped,
 * and getSelectAddress reads the entry at that index.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.AddressBean
import com.dorronor.waimai.R

class ZiTiAddressListAdapter constructor(context: Context) : BaseRvAdapter<AddressBean>(context) {

    var selectIndex = 0

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.item_ziti_address_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        val tvTitle = holder.getView(R.id.tv_title) as TextView
        tvTitle.setTextColor(
            ContextCompat.getColor(
                tvTitle.context,
                if (selectIndex == position) R.color.color_4A9FFD else R.color.color_999999
            )
        )
        tvTitle.text = bean.contact
        val tvAddress = holder.getView(R.id.tv_address) as TextView
        tvAddress.setTextColor(
            ContextCompat.getColor(
                tvAddress.context,
                if (selectIndex == position) R.color.color_4A9FFD else R.color.color_CCCCCC
            )
        )
        // Joins addr and house with a single space into one line.
        tvAddress.text = "${bean.addr} ${bean.house}"
        (holder.getView<View>(R.id.iv_select)).visibility =
            if (selectIndex == position) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The listener fires before selectIndex changes, so calling getSelectAddress inside it
            // still returns the previously selected address.
            listener?.onItemClick(position, bean)
            selectIndex = position
            notifyDataSetChanged()
        }
    }

    fun getSelectAddress(): AddressBean? {
        // Returns null when the index is past the end, for example selectIndex 0 on an empty list.
        return if (data.size > selectIndex) {
            data[selectIndex]
        } else {
            null
        }
    }

}
