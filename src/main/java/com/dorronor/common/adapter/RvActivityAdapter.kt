/*
 * Binds activity cards with a logo, title, subtitle, intro and a button labelled from btnlabel,
 * all in one layout. Only the button takes taps: it hands the bean's link to JHRoute.route, and
 * the base adapter's item listener is not used.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R

class RvActivityAdapter(context: Context) : BaseRvAdapter<ActivityDataInfo.ItemsBean>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        holder.getView<ImageView>(R.id.iv_logo).loadImage(bean.logo)
        holder.getView<TextView>(R.id.tv_title).text = bean.title
        holder.getView<TextView>(R.id.tv_sub_title).text = bean.subtitle
        holder.getView<TextView>(R.id.tv_intro).text = bean.intro
        holder.getView<TextView>(R.id.tv_btn).apply {
            text = bean.btnlabel
            setOnClickListener {
                JHRoute.route(bean.link)
            }
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_activity_layout
}
