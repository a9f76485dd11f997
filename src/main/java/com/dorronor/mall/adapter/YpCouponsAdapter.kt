/*
 * Binds YpCouponBean items to coupon rows showing the amount after a ¥ sign, the title, and a line
 * formatted from min_amount and ltime.
 */
package com.dorronor.mall.adapter

import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.YpCouponBean
import com.dorronor.waimai.R

/** The shop's coupons: amount, title, the order minimum and the end date; a tap calls back. */
class YpCouponsAdapter : MallListAdapter<YpCouponBean.ItemsBean>(R.layout.mall_item_coupon) {
    /**
     * Stays null until setOnCouponsClick is called, and a tap before then does nothing.
     */
    private var couponsClick: (() -> Unit)? = null

    fun setOnCouponsClick(couponsClick: (() -> Unit)?) {
        this.couponsClick = couponsClick
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val ctx = holder.itemView.context
        holder.getView<TextView>(R.id.tvAmount).text = "¥" + item.amount
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        holder.getView<TextView>(R.id.tvLimit).text = ctx.getString(R.string.mall_coupon_limit, item.min_amount, item.ltime)
        // The callback takes no arguments and is the same for every row.
        holder.itemView.setOnClickListener { couponsClick?.invoke() }
    }
}
