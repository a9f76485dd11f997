/*
 * Binds problem-category tiles with a banner image and a title, and reports taps to the base
 * adapter's listener with the position and model.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.ProblemCateModel
import com.dorronor.common.utils.loadImage
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class ProblemCateAdapter(context: Context) : BaseRvAdapter<ProblemCateModel>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val model = data[position]
        holder.getView<ImageView>(R.id.iv_image).loadImage(model.banner)
        holder.getView<TextView>(R.id.tv_text).text = model.title
        holder.itemView.setOnClickListener { listener?.onItemClick(position,model) }
        // The cast requires the item root to carry RecyclerView.LayoutParams. Positions 0 to 3 get
        // no top margin and later ones get 16dp, so position 4 gets 16dp.
        holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
            topMargin = if(position<4)0 else 16.dp2px(context).toInt()
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_cate_layout
}
