/*
 * Keeps the whole list in data and limits only the reported count, so switching views needs no
 * reload. Each row gets the product's photo and title.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.LiveListDataBean.DataBean.LiveItemBean.ProductBean

/** A live room's goods in its grid (recyclerView): the first 3, or all of them; showAll switches. */
class MyLiveReplayGoodsAdapter(context: Context, @Suppress("UNUSED_PARAMETER") recyclerView: RecyclerView) : MyBaseRvAdapter<ProductBean>(context) {
    private var all = false

    fun setData(list: ArrayList<ProductBean>) {
        // Clearing first makes setData replace rather than append.
        clearData()
        addData(list)
    }

    fun showAll() {
        // This toggles, so a second call goes back to three rows.
        all = !all
        notifyDataSetChanged()
    }

    /**
     * For example, 5 goods give 3 rows collapsed and 5 expanded, while 2 goods give 2 either way.
     */
    override fun getItemCount() = if (all) data.size else minOf(3, data.size)

    override fun bandData(holder: BaseViewHolder, itemData: ProductBean, position: Int) {
        Utils.LoadUrlImage(mContext, itemData.photo, holder.getView(R.id.ivGoods))
        holder.getView<TextView>(R.id.tvGoodsTitle).text = itemData.title
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_live_goods
}
