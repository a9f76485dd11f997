/*
 * Binds MallProduct items into the row or cell layout a subclass passes in. The activity flag
 * chooses which price is large and whether a struck price is filled. Rows come from
 * MallListAdapter's data list, and a tap opens a detail page picked by huodong_type.
 */
package com.dorronor.mall.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.MallProduct
import com.dorronor.waimai.R

/**
 * Product rows or cells: photo, title, price and sales; with [activity], the activity price and the struck price. A tap
 * opens the product's page by its activity kind (huodong_type 2 bargain, 3 group-buy, else the rush-buy/goods page).
 */
open class MallProductAdapter<T : MallProduct>(layoutId: Int, private val activity: Boolean = false) : MallListAdapter<T>(layoutId) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadStrPicture(holder.itemView.context, item.photo, holder.getView<ImageView>(R.id.ivPhoto))
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        // With activity on, the large price is huodong_price and the struck line holds price; with
        // it off, price is shown and the struck line stays empty.
        holder.getView<TextView>(R.id.tvPrice).text = "¥" + if (activity) item.huodong_price else item.price
        holder.getView<TextView>(R.id.tvOldPrice).apply {
            text = if (activity) "¥" + item.price else ""
            // The strike flag is set either way, but an empty text leaves nothing visible to
            // strike.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.getView<TextView>(R.id.tvSales).text = holder.itemView.context.getString(R.string.mall_已售, item.sales)
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            // A huodong_type of "2" opens the bargain page and "3" the group-buy page; null or any
            // other value opens QiangGouGoodsDetailActivity.
            context.startActivity(when (item.huodong_type) {
                "2" -> BargainGoodsDetailsActivity.buildIntent(context, item.product_id)
                "3" -> PintuanGoodsDetailsActivity.buildIntent(context, item.product_id)
                else -> QiangGouGoodsDetailActivity.buildIntent(context, item.product_id)
            })
        }
    }
}
