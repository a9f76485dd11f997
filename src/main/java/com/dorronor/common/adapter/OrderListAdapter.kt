/*
 * Binds order rows with the shop logo, shop name, status message, product title, total price and
 * order time, using one layout for every row. A row tap reports its bound position and bean to the
 * base adapter's listener, if one is set.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.toLongValue
import com.dorronor.waimai.R

class OrderListAdapter(context: Context) : BaseRvAdapter<CommonOrderItemBean>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        holder.getView<ImageView>(R.id.iv_shop).loadImage(bean.shop_logo.toString())
        holder.getView<TextView>(R.id.tv_shop_name).text = bean.shop_title
        holder.getView<TextView>(R.id.tv_status).text = bean.msg
        holder.getView<TextView>(R.id.tv_desc).text = bean.product_title
        // The shown price is amount plus money, each parsed to a double; for amount "12.5" and
        // money "3" the formatter receives 15.5.
        holder.getView<TextView>(R.id.tv_price).text = NumberFormatUtils.getInstance()
            .format(Utils.parseDouble(bean.amount) + Utils.parseDouble(bean.money))
        holder.getView<TextView>(R.id.tv_time).text = Utils.convertDate(bean.dateline.toLongValue(), null)
        holder.itemView.setOnClickListener { listener?.onItemClick(position, bean) }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_order_list_layout

}
