/*
 * Gives a CommonNavigator its tab count and one title view per subcategory. Each title view
 * recolours itself when the navigator selects or deselects it. A tap reports the subcategory and
 * its index to the listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** The life list's tabs; with notSelectFlag no tab shows as selected. A tap tells the listener. */
class LifeCateNavigatorAdapter : CommonNavigatorAdapter() {
    var notSelectFlag = false
    private val data = ArrayList<HpSubCateInfoBean>()
    private var listener: ((HpSubCateInfoBean, Int) -> Unit)? = null

    /**
     * Neither addData nor clearData notifies, so the caller must refresh the navigator before
     * changes show.
     */
    fun addData(list: List<HpSubCateInfoBean>) = data.addAll(list)

    fun clearData() = data.clear()

    fun setOnCateSelectListener(listener: (HpSubCateInfoBean, Int) -> Unit) {
        this.listener = listener
    }

    override fun getCount() = data.size

    /**
     * Returning null means no indicator is drawn under the tabs.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView = TitleView(context).apply {
        text = data[index].title
        gravity = Gravity.CENTER
        // The padding is in pixels, not dp.
        setPadding(30, 0, 30, 0)
        setOnClickListener { listener?.invoke(data[index], index) }
    }

    private inner class TitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
        /**
         * With notSelectFlag set, the selected tab stays grey like the others; otherwise it takes
         * #FF4D5B.
         */
        override fun onSelected(index: Int, totalCount: Int) = setTextColor(if (notSelectFlag) Color.GRAY else Color.parseColor("#FF4D5B"))
        override fun onDeselected(index: Int, totalCount: Int) = setTextColor(Color.GRAY)
        /**
         * There is no colour blending while swiping; colours change only on select and deselect
         * events.
         */
        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}
