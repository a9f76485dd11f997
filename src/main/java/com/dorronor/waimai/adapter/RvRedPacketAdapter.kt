/*
 * Binds the fixed list given at construction, and nothing in this class changes it, so the row
 * count is always the list size. A packet with no name of its own falls back to the shared title.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.ShopHongBao
import com.dorronor.waimai.R

/** The red-packet popup's rows: amount, the packet's name under the offer's [title], its minimum and validity. */
open class RvRedPacketAdapter(private val context: Context, private val title: String?, private val items: List<ShopHongBao.ItemsBean>) :
    RecyclerView.Adapter<BaseViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_red_packet, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        // The amount is shown as given, with the yuan sign in front.
        holder.getView<TextView>(R.id.tvAmount).text = "¥" + item.amount
        // Falls back to the adapter's title, which may be null too, as it is for HongBaoAdapter.
        holder.getView<TextView>(R.id.tvTitle).text = item.title ?: title
        holder.getView<TextView>(R.id.tvInfo).text = context.getString(R.string.red_packet_info_format, item.min_amount, item.ltime)
    }
}
