/*
 * Binds life listings into one row layout. A tap routes the item's link through JHRoute instead of
 * going to the adapter listener. Several list adapters reuse this class without overriding
 * anything.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

/** Life listing rows of the "lifetuijian" module: photo, title, price or text, and views; a tap opens the item's link. */
open class LifeInfoAdapter(context: Context) : BaseRvAdapter<LifeInfoBean>(context) {
    override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_life_info

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadRoundPicture(context, item.photo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        // An empty or missing price falls back to the item's content, so rows without a price show
        // text instead.
        holder.getView<TextView>(R.id.tvInfo).text = if (item.price.isNullOrEmpty()) item.content else "¥" + item.price
        holder.getView<TextView>(R.id.tvViews).text = context.getString(R.string.life_views_format, item.views)
        holder.itemView.setOnClickListener { JHRoute.route(item.link) }
    }
}
