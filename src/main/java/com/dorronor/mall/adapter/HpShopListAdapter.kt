/*
 * Binds each ShopListBean item to a row showing a round logo, the title, a line built from score
 * and juli_label, and the address in the price slot. A tap starts MallShopHomeActivity with the
 * shop's id under the "shopId" extra.
 */
package com.dorronor.mall.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.R

/** Mall shop rows; a tap opens the shop's home page. */
class HpShopListAdapter : MallListAdapter<ShopListBean.ItemsBean>(R.layout.list_item_nearby_shop) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val shop = data[position]
        val ctx = holder.itemView.context
        Utils.LoadRoundPicture(ctx, shop.logo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = shop.title
        holder.getView<TextView>(R.id.tvInfo).text = ctx.getString(R.string.mall_shop_info_format, shop.score, shop.juli_label)
        holder.getView<TextView>(R.id.tvPrice).text = shop.addr
        // The row layout is the one the takeaway rows use, and its offers line is hidden on every
        // bind because this adapter has no offers to put there.
        holder.getView<View>(R.id.tvOffers).visibility = View.GONE
        holder.itemView.setOnClickListener { ctx.startActivity(Intent(ctx, MallShopHomeActivity::class.java).putExtra("shopId", shop.shop_id)) }
    }
}
