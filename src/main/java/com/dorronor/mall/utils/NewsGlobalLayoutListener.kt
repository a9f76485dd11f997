/*
 * Builds the news module once the view tree has laid out. The root is stretched to the enclosing
 * scroll view's height, load-more is turned off, and a MagicIndicator of tab titles drives a
 * single RecyclerView. Selecting tab pos clears the list and fills it with that tab's items, and
 * the first tab is shown at start when any tab exists. Rows are TextViews that route their link
 * when tapped.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.LifeCateNavigatorAdapter
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/** After the first layout: sizes the "news" module to the scroll view; a tab shows its news, a tap opens one. */
class NewsGlobalLayoutListener(
    private val root: View, parent: ViewGroup, private val miIndicator: MagicIndicator, private val rvList: RecyclerView,
    private val srlMain: SmartRefreshLayout, private val data: NewsComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing the listener first keeps later layouts from rebuilding the adapters and tabs.
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Without a surrounding NestedScrollView, the root keeps the height it already has.
        scrollOf(root).first?.let {
            root.layoutParams.height = it.height
            root.requestLayout()
        }
        srlMain.setEnableLoadMore(false)
        val tabs = data.items.orEmpty()
        val list = NewsAdapter(root.context)
        rvList.layoutManager = LinearLayoutManager(root.context)
        rvList.adapter = list
        val helper = FragmentContainerHelper(miIndicator)
        val tabAdapter = LifeCateNavigatorAdapter()
        // Tab i maps to tabs[i], so indicator positions and the select callback's pos index the
        // same list.
        tabAdapter.addData(tabs.map { HpSubCateInfoBean(it.title) })
        tabAdapter.setOnCateSelectListener { _, pos ->
            helper.handlePageSelected(pos)
            list.clearData()
            list.addData(tabs[pos].items)
            list.notifyDataSetChanged()
        }
        miIndicator.navigator = CommonNavigator(root.context).apply { adapter = tabAdapter }
        // An empty items list leaves the indicator with no tabs and the list blank.
        if (tabs.isNotEmpty()) {
            helper.handlePageSelected(0)
            list.addData(tabs[0].items)
        }
    }

    private class NewsAdapter(context: Context) : BaseRvAdapter<HpNewsRecommend.ItemsBean>(context) {
        override fun getLayoutResourceId(viewType: Int) = R.layout.mall_item_sort

        /**
         * Each row's root view is cast to TextView, so mall_item_sort must have a TextView as its
         * root or binding throws. A tap passes the item's link to JHRoute.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = data[position]
            (holder.itemView as TextView).text = item.title
            holder.itemView.setOnClickListener { JHRoute.route(item.link) }
        }
    }
}
