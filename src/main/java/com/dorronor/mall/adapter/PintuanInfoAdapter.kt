/*
 * Binds each open group entry in one row. The row shows the members' face images, a tip built from
 * the remaining places, a countdown to the end time, and a join button that passes the row to the
 * adapter's item listener.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.PintuanInfoBean
import com.dorronor.mall.widget.CountdownView
import com.ykuai.waimai.R

/**
 * 详情-拼团代开信息
 */
class PintuanInfoAdapter(context: Context) : BaseRvAdapter<PintuanInfoBean.PintuanGroupInfo>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return com.dorronor.waimai.R.layout.mall_list_item_pintuan_info_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val itemData = data[position]
        val milImages = holder.itemView.findViewById<ViewGroup>(R.id.milImages)
        // Clearing the container before adding faces stops a recycled holder from stacking up
        // avatars left from earlier rows.
        milImages.removeAllViews()
        itemData.face.forEach {
            val ivFace = inflater.inflate(com.dorronor.waimai.R.layout.mall_item_pintuan_image_layout, milImages, false) as ImageView
            Utils.LoadCircslPicture(milImages.context, it, ivFace)
            milImages.addView(ivFace)
        }


        // rest is number minus count. For example, number "5" and count "3" put 2 into the tip
        // format.
        val rest = itemData.number.toIntValue() - itemData.count.toIntValue()
        val tipStr = context.getString(com.dorronor.waimai.R.string.mall_差人format, rest)
        val tvTip = holder.getView(R.id.tvTip) as TextView
        tvTip.text = tipStr

        //倒计时
        val cvCountdown = holder.getView(R.id.cvCountdown) as CountdownView
        // end_time is multiplied by 1000, so it is read as seconds and handed to the countdown as
        // milliseconds.
        cvCountdown.setDeadline(itemData.end_time.toLongValue() * 1000)

        holder.getView<android.view.View>(R.id.btJoinTeam).setOnClickListener {
            if (listener != null) {
                // The listener gets the position and item captured when this row was bound.
                listener?.onItemClick(position, itemData)
            }
        }
    }
}
