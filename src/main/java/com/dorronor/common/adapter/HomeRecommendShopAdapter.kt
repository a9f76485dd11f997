/*
 * Binds recommended shops into the nearby-shop row layout, stretched to the list's full width, and
 * passes each tap to the listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeShopItems

/** The home page's recommended shops, one full-width card a page. */
class HomeRecommendShopAdapter(context: Context) : BaseRvAdapter<HomeShopItems.ItemsBean>(context) {
    override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_nearby_shop

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val shop = data[position]
        // The width is forced on every bind, overriding whatever width the layout declares, so a
        // recycled row also fills the list's width.
        holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply { width = RecyclerView.LayoutParams.MATCH_PARENT }
        Utils.LoadRoundPicture(context, shop.logo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = shop.title
        // Score, sales, delivery time and distance label fill the four slots of the format string
        // in that order.
        holder.getView<TextView>(R.id.tvInfo).text = context.getString(R.string.shop_info_format, shop.score, shop.sales, shop.pei_time, shop.juli_label)
        holder.getView<TextView>(R.id.tvPrice).text = context.getString(R.string.shop_price_format, shop.min_amount, shop.freight)
        // This adapter always hides the offers line of the shared layout.
        holder.getView<View>(R.id.tvOffers).visibility = View.GONE
        holder.itemView.setOnClickListener { listener?.onItemClick(position, shop) }
    }
}
