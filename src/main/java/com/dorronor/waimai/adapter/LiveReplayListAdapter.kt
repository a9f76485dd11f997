/*
 * Binds one live-stream entry per row: its start date and time, title, cover image, a status tag
 * and a nested three-column grid of its products. Tapping the cover passes the entry's live_link
 * to Utils.goWechatLittleProgram. The product grid gets a fresh MyLiveReplayGoodsAdapter on every
 * bind. The expand/collapse state is a local variable captured by the click listener, so both are
 * rebuilt whenever a row is rebound.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.LiveListDataBean
import com.dorronor.waimai.widget.MyLiveListTagView

import java.text.SimpleDateFormat

class LiveReplayListAdapter(context: Context) :
    MyBaseRvAdapter<LiveListDataBean.DataBean.LiveItemBean>(context) {

    /**
     * Both formatters are created once per adapter and use the device's default locale and time
     * zone.
     */
    private val simpleDate = SimpleDateFormat("MM/dd")
    private val simpleTime = SimpleDateFormat("HH:mm")
    override fun bandData(
        holder: BaseViewHolder,
        itemData: LiveListDataBean.DataBean.LiveItemBean,
        position: Int
    ) {
        val tv_day: TextView = holder.getView(R.id.tv_day)
        val tv_time: TextView = holder.getView(R.id.tv_time)
        val tv_liveTitle: TextView = holder.getView(R.id.tv_liveTitle)
        val tv_showGoods: TextView = holder.getView(R.id.tv_showGoods)
        val iv_liveMainImage: ImageView = holder.getView(R.id.iv_liveMainImage)
        val mLiveTagView: MyLiveListTagView = holder.getView(R.id.mLiveTagView)
        val rl_goodsTitle: RelativeLayout = holder.getView(R.id.rl_goodsTitle)
        val rv_goods: RecyclerView = holder.getView(com.ykuai.waimai.R.id.rv_goods)
        // startTime is converted to Long and formatted as epoch milliseconds, so the date and time
        // texts come from the same instant.
        tv_day.text = simpleDate.format(itemData.startTime.toLong())
        tv_time.text = simpleTime.format(itemData.startTime.toLong())
        tv_liveTitle.text = itemData.name
        Glide.with(mContext).load(itemData.photo).into(iv_liveMainImage)
        iv_liveMainImage.setOnClickListener {
            Utils.goWechatLittleProgram(itemData.live_link)
        }

        // A status of "0" maps to the LIVING tag and "1" to NOSTART; any other value, including
        // null, falls through to REPLAY.
        if ("0" == itemData.status) {
            //直播中
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.LIVING)
            mLiveTagView.setDescTextVisibility(View.GONE)
            val string = mContext.getString(R.string.n人围观)
            val format = String.format(string, itemData.endTime)
            mLiveTagView.setDescText(format)
        } else if ("1" == itemData.status) {
            //未开始
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.NOSTART)
            // In the not-started state the description visibility is left as it is, and startTime
            // is shown as MM.dd HH:mm inside the n开始 format string.
            val string = mContext.getString(R.string.n开始)
            val format =
                String.format(string, SimpleDateFormat("MM.dd HH:mm").format(itemData.startTime.toLong()))
            mLiveTagView.setDescText(format)
        } else {
            //回放中
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.REPLAY)
            mLiveTagView.setDescTextVisibility(View.GONE)
            val string = mContext.getString(R.string.n观看)
            val format = String.format(string, itemData.endTime)
            mLiveTagView.setDescText(format)
        }

        var productBeans: ArrayList<LiveListDataBean.DataBean.LiveItemBean.ProductBean>? =
            itemData.products
        rv_goods.layoutManager = GridLayoutManager(mContext, 3)
        val adapter = MyLiveReplayGoodsAdapter(mContext, rv_goods)
        rv_goods.adapter = adapter
        productBeans?.let { adapter.setData(it) }
        // More than three products shows both the title bar and the expand toggle, one to three
        // shows only the title, and null or empty hides both; for example, 5 products makes both
        // visible, while 2 shows the title alone.
        if (productBeans != null && productBeans.size > 3) {
            rl_goodsTitle.visibility = View.VISIBLE
            tv_showGoods.visibility = View.VISIBLE
        } else if (productBeans != null && !productBeans.isEmpty()) {
            rl_goodsTitle.visibility = View.VISIBLE
            tv_showGoods.visibility = View.GONE
        } else {
            rl_goodsTitle.visibility = View.GONE
            tv_showGoods.visibility = View.GONE
        }

        // Local to this bind, so every rebind starts collapsed, which matches the label reset at
        // the end.
        var isShowAll = false
        tv_showGoods.setOnClickListener {
            isShowAll = !isShowAll
            if (isShowAll) {
                tv_showGoods.setText(mContext.getString(R.string.收起))
            } else {
                tv_showGoods.setText(mContext.getString(R.string.展开))
            }
            // showAll is called on every tap, whether expanding or collapsing; only the label
            // depends on isShowAll.
            adapter.showAll()
        }
        // Resets the label because a recycled row may still show the collapse text from an earlier
        // item.
        tv_showGoods.setText(mContext.getString(R.string.展开))
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.live_replay_itemview
    }
}
