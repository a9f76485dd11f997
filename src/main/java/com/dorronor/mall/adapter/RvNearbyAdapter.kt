/*
 * Binds HomeShopItems entries to shop rows through BaseRvAdapter, which holds the data and the
 * context. Callers append pages with addItemDataList and empty the list with clear. Each row shows
 * the logo, title, a score/sales/delivery-time/distance line, and the minimum order with freight,
 * and a tap opens ShopActivity's product selection.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.HomeShopItems

/** Takeaway shop rows; with youhui "1" each shows its offers. A tap opens the shop. */
class RvNearbyAdapter(context: Context, private val youhui: String?) : BaseRvAdapter<HomeShopItems.ItemsBean>(context) {
    override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_nearby_shop

    fun addItemDataList(list: List<HomeShopItems.ItemsBean>?) = addData(list)

    fun clear() = clearData()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val shop = data[position]
        Utils.LoadRoundPicture(context, shop.logo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = shop.title
        holder.getView<TextView>(R.id.tvInfo).text = context.getString(R.string.shop_info_format, shop.score, shop.sales, shop.pei_time, shop.juli_label)
        holder.getView<TextView>(R.id.tvPrice).text = context.getString(R.string.shop_price_format, shop.min_amount, shop.freight)
        holder.getView<TextView>(R.id.tvOffers).apply {
            // Joins the offer titles with spaces, and a null title adds an empty piece. A null
            // offer list leaves the text empty.
            text = shop.huodong?.joinToString(" ") { it.title.orEmpty() }
            // The offers line shows only when youhui is "1" and the joined text is non-empty;
            // otherwise it is collapsed.
            visibility = if ("1" == youhui && !text.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener { context.startActivity(ShopActivity.buildSelectProductIntent(context, shop.shop_id, null)) }
    }
}
