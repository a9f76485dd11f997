/*
 * Binds message rows with a title, content, an unread dot and a formatted send time, and passes
 * the tapped row's position and message to the listener.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.model.MessageBean
import com.ykuai.waimai.R

import java.util.Date

class MessageAdapter constructor(context: Context) : BaseRvAdapter<MessageBean>(context) {

    override fun getLayoutResourceId(viewType: Int): Int {
        return com.dorronor.waimai.R.layout.list_item_message_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = this.data[position]
        val tvTitle = holder.getView(R.id.tvTitle) as TextView
        tvTitle.text = data.title
        val tvMessage = holder.getView(R.id.tvMessage) as TextView
        tvMessage.text = data.content
        // Only an is_read value of "1" hides the dot; "0", null or any other value shows it.
        holder.getView<View>(com.dorronor.waimai.R.id.vPoint).visibility = if ("1" == data.is_read) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, data)
        }
        // dateline is in epoch seconds, hence the * 1000; for example "1500" becomes 1500000 ms. A
        // missing, empty or non-numeric value leaves tvTime blank.
        val tvTime = holder.getView(R.id.tvTime) as TextView
        // Cleared first because the holder may be recycled from a row that had a time, and the
        // lambda below writes only when the value is valid.
        tvTime.text = ""
        // isDigitsOnly rejects signs, spaces and decimal points, and toLongOrNull drops digit
        // strings too long to fit in a Long.
        data.dateline?.takeIf { TextUtils.isDigitsOnly(it) }?.toLongOrNull()?.let {
            tvTime.text = Utils.formatTime(Date(it * 1000), "yyyy-MM-dd HH:mm")
        }
    }
}
