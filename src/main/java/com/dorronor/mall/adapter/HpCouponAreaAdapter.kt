/*
 * Each cell loads its entry's banner, with rounded corners, into ivPhoto. A tap hands the entry's
 * advlink to JHRoute.route. The listener is set on every bind, so a reused row always opens the
 * link of the entry it now shows.
 */
package com.dorronor.mall.adapter

import android.widget.ImageView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.waimai.R

/** The "activity" module's stA row: one image per entry, each opening its link. */
class HpCouponAreaAdapter : MallListAdapter<HpActivityBean.ContentBean>(R.layout.mall_hpm_item_coupon) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadRoundPicture(holder.itemView.context, item.banner, holder.getView<ImageView>(R.id.ivPhoto))
        holder.itemView.setOnClickListener { JHRoute.route(item.advlink) }
    }
}
