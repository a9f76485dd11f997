package com.dorronor.mall.adapter

import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.MallProduct
import com.dorronor.waimai.R

/** The home activity modules' product cells: the activity price in the module's colour (hex without '#'), and on large cards the button. */
open class HpProductAdapter(layoutId: Int, private val color: String?, private val button: String? = null) :
    MallProductAdapter<MallProduct>(layoutId, true) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (!color.isNullOrEmpty()) holder.getView<TextView>(R.id.tvPrice).setTextColor(Utils.parseColor(color))
        holder.itemView.findViewById<TextView>(R.id.tvButton)?.text = button
    }
}
