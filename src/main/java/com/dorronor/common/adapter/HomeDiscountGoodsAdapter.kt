/*
 * Binds each discounted product into a product card and passes a tap on the card, with its
 * position and item, to the adapter's listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MyDisCountGoodsBean

/** The home page's discounted takeaway goods: photo, title, price and the struck old price. */
class HomeDiscountGoodsAdapter(context: Context) : BaseRvAdapter<MyDisCountGoodsBean.ItemsBean>(context) {
    override fun getLayoutResourceId(viewType: Int) = R.layout.mall_item_product_card

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadRoundPicture(context, item.photo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        holder.getView<TextView>(R.id.tvSales).text = item.disclabel
        // Prices are shown as the server sends them, after a yuan sign and without formatting; a
        // null price shows as "¥null".
        holder.getView<TextView>(R.id.tvPrice).text = "¥" + item.price
        holder.getView<TextView>(R.id.tvOldPrice).apply {
            text = "¥" + item.oldprice
            // The strike flag is ORed in rather than assigned, so the view's other paint flags
            // survive.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
