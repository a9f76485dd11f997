/*
 * Shows one row per specification group, with that group's tags laid out in a FlowLayout. An extra
 * last row holds the quantity stepper and the purchase-limit tip. Tapping a tag toggles that
 * group's selection, tells onSelectListener whether every group now has a selection, and redraws
 * all rows. The quantity lives in buyCount. The add button needs selectSpec set by the caller and
 * is capped by the smaller of the activity limit and that spec's stock. Setting selectSpec to null
 * resets buyCount to 1.
 */
package com.dorronor.mall.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout

import kotlin.math.min

/**
 * 规格
 */
class SpecificationsAdapter(context: Context,private val limitCount: Int = 1,var joinActivity: Boolean) :
    BaseRvAdapter<SpecificationsProperty>(context) {

    val VIEW_TYPE_NORMAL = 0x12
    /**
     * The bottom type is defined as the normal type plus one, so the two view types always differ.
     */
    val VIEW_TYPE_BOTTOM = VIEW_TYPE_NORMAL + 1

    var buyCount = 1
    var selectSpec:StockInfoBean? = null
        set(value) {
            // Clearing the selection resets the quantity to 1, so a count chosen for a previous
            // spec is not carried over.
            if (value == null) {
                buyCount = 1
            }
            field = value
        }
    private val limitTip:String?
        get() = when {
            // The cases are checked in order. Outside an activity the tip is null, so no text
            // shows. Inside an activity, a limitCount above 99 shows the unlimited string.
            // Otherwise the limit is formatted into the tip, for example 3.
            !joinActivity -> null //非活动，不显示
            limitCount > 99 -> context.getString(R.string.mall_不限购) //活动 数量大于99 不限购
            else -> context.getString(R.string.mall_default_limit_tip, limitCount) //限购+数量
        }

    //最大购买数量
    private val mLimitCount: Int
        get() = if (joinActivity) {
            limitCount
        } else {
            // Outside an activity the cap is effectively the selected spec's stock alone.
            Int.MAX_VALUE
        }



    override fun getItemCount(): Int {
        // The extra position after data is the bottom row, and getItemViewType maps any position
        // at or past data.size to it.
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) {
            VIEW_TYPE_NORMAL
        } else {
            VIEW_TYPE_BOTTOM
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_NORMAL) {
            R.layout.mall_list_item_specifications_layout
        } else {
            R.layout.mall_item_specifications_bottom_layout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The stepper listeners are attached once, when the holder is created, not on each bind.
        // They read the count from tvCount's text rather than from buyCount, so both values must
        // be updated together, as the add and subtract buttons do.
        if (viewType == VIEW_TYPE_BOTTOM) {
            val tvCount = holder.getView(com.ykuai.waimai.R.id.tvCount) as TextView
            val tvTip = holder.getView(com.ykuai.waimai.R.id.tvTip) as TextView
            tvTip.text = limitTip
            tvCount.text = buyCount.toString()

            val btAdd = holder.getView(R.id.btAdd) as Button //增加
            btAdd.setOnClickListener {

                if (selectSpec == null){
                    ToastUtil.show(R.string.mall_select_spe_tip)
                    return@setOnClickListener
                }

                val count = Integer.parseInt(tvCount.text.toString())
                val limitCount = mLimitCount //可以购买上限
                // The cap is the smaller of the limit and the stock. For example, a limit of 3
                // with stock "2" gives a cap of 2, so tapping add at count 2 shows the count tip
                // and the count stays put.
                if (count >= min(limitCount,selectSpec!!.stock.toIntValue())) {
                    ToastUtil.show(R.string.mall_count_tip)
                    return@setOnClickListener
                }
                tvCount.text = (count + 1).toString()
                buyCount = count +1
            }

            val btSubtract = holder.getView(R.id.btSubtract) as Button //减少
            btSubtract.setOnClickListener {
                val count = Integer.parseInt(tvCount.text.toString())
                // The count never goes below 1.
                if (count <= 1) {
                    return@setOnClickListener
                }
                tvCount.text = (count - 1).toString()
                buyCount = count - 1
            }
        }
        return holder
    }

    var onSelectListener: ((Boolean) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            val itemData = data[position]
            val tvSpecificationsTitle = holder.getView(R.id.tvSpecificationsTitle) as TextView
            tvSpecificationsTitle.text = itemData.specificationsTitle
            val specifications = itemData.specifications

            val flTag = holder.getView(R.id.flTag) as FlowLayout
            flTag.removeAllViews()
            specifications.forEach { specificationsDetail ->
                val tagView = getTagView(flTag, specificationsDetail)
                tagView.setOnClickListener {
                    // Tapping the tag that is already selected clears the group's selection.
                    // Tapping any other tag replaces it.
                    itemData.selectedSpecifications = if (specificationsDetail.isSelected) {
                        null
                    } else {
                        specificationsDetail
                    }
                    notifyListener()
                    // The full refresh rebuilds every group's tags so their enabled and selected
                    // states redraw. It also rebinds the bottom row's count from buyCount.
                    notifyDataSetChanged()
                }
                flTag.addView(tagView)
            }


        } else if (getItemViewType(position) == VIEW_TYPE_BOTTOM) {
            val tvCount = holder.getView(com.ykuai.waimai.R.id.tvCount) as TextView
            tvCount.text = buyCount.toString()
        }
    }

    private fun notifyListener() {
        // The listener gets false at the first group with no selection and then returns, so it
        // fires exactly once per call. Empty data gives true.
        data.forEach {
            if (it.selectedSpecifications == null) {
                onSelectListener?.invoke(false)
                return
            }
        }
        onSelectListener?.invoke(true)
    }

    fun getData(): List<SpecificationsProperty> {
        return data
    }

    private fun getTagView(parent: ViewGroup, specificationsDetail: SpecificationsDetail): View {
        val tagView = inflater.inflate(R.layout.mall_item_specifications_tag_layout, parent, false)
        // Text and state are set only when the inflated root is a TextView. Any other view is
        // returned unchanged.
        if (tagView is TextView) {
            tagView.text = specificationsDetail.specificationsName
            tagView.isEnabled = specificationsDetail.isSpecificationsEnable
            tagView.isSelected = specificationsDetail.isSelected
        }
        return tagView
    }

}
