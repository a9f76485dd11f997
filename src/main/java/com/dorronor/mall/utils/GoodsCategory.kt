/*
 * Drives the sort, filter and sales tabs above a goods list and loads matching products from
 * mall/product/index. Each tab click first resets every query field and the page. The sort and
 * filter tabs then open a popup whose listener stores the choice and requests; the sales tab
 * requests directly. Every request builds its JSON from the current fields and hands the items to
 * setData. The host must call setRecyclerView to create an adapter and setRefreshLayout to enable
 * paging; until then results have nowhere to go.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.HpGoodsCardAdapter
import com.dorronor.mall.adapter.HpGoodsListAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ykuai.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * goodsBean holds preloaded data that setRecyclerView applies once and then clears.
 */
class GoodsCategory(private val ctx: Context, private val view: View, private val anchor: View, private val scrollHeight: Int, private val isMallGoods: Boolean = false, var goodsBean: GoodsBean?) {
    private val llCategory = view.findViewById(R.id.llCategory) as LinearLayout
    private val tvCategory = view.findViewById(R.id.tvCategory) as TextView
    private val llFilter = view.findViewById(R.id.llFilter) as LinearLayout
    private val tvFilter = view.findViewById(R.id.tvFilter) as TextView
    private val llSales = view.findViewById(R.id.llSales) as LinearLayout
    private val tvSales = view.findViewById(R.id.tvSales) as TextView
    private lateinit var mSortPopWin: SortPopWin2
    /**
     * Assigned in initFilter: first with no categories, then from mall/cate/items or the home data's
     * category items.
     */
    private lateinit var mFilterPopWin: FilterPopWin2
    private var mNestedScrollView: NestedScrollView? = null
    private var mRecyclerView: RecyclerView? = null
    private var srlMain: SmartRefreshLayout? = null
    /**
     * At most one of these two adapters is created, chosen by the type passed to setRecyclerView;
     * the other stays null and its ?. calls are skipped.
     */
    private var mGoodsCardAdapter: HpGoodsCardAdapter? = null
    private var mGoodsListAdapter: HpGoodsListAdapter? = null

    /**
     * Set by the load-more listener and cleared by setData or a failed request. It decides whether
     * the next response is appended or replaces the list.
     */
    private var isLoadMore = false

    /**
     * 1-based page number. Each load-more adds one (taken back if that page fails), and every tab
     * click resets it to 1.
     */
    private var mPage = 1
    private var mType = ""
    private var mSort = ""
    private var mSales = ""
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""

    init {
        // reset runs before the popup opens, so choosing a sort also drops any earlier filter
        // choice, and the other way round.
        llCategory.setOnClickListener {
            reset()
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mSortPopWin).atView(anchor).show()
            // Scrolls to scrollHeight only after setNestedScrollView was called; before that the
            // null view makes this a no-op.
            mNestedScrollView?.scrollTo(0, scrollHeight)
        }
        llFilter.setOnClickListener {
            reset()
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mFilterPopWin).atView(anchor).show()
            mNestedScrollView?.scrollTo(0, scrollHeight)
        }
        llSales.setOnClickListener {
            reset()
            tvSales.setTextColor(Color.parseColor("#FF4D5B"))
            // The sales tab has no popup: after reset, order becomes "sales" and page 1 is
            // requested straight away.
            mSales = "sales"
            mSort = mSales
            mNestedScrollView?.scrollTo(0, scrollHeight)
            requestGoodsList()
        }

        // Builds the sort and filter popups up front because the tabs' click handlers use them
        // directly.
        initSort()
        initSales()
        initFilter(emptyList())
        // The response replaces the category-less filter popup built just above. On failure, the
        // popup keeps its empty category list.
        requestCategory()
    }

    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/items", "")
            .map(object : Function<String, BaseResponse<MallCateBean>> {
                override fun apply(json: String): BaseResponse<MallCateBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If setRecyclerView already built the popup from cate_items, whichever assignment
                // runs last wins.
                initFilter(it.data.items)
            }, {
                Log.e("tag", it.message ?: "")
            })
    }

    private fun initSort() {
        mSortPopWin = SortPopWin2(ctx)
        // Titles and codes are parallel lists matched by index. Mall goods get three entries,
        // others five, and both lists end with "price".
        val listTitle = if (isMallGoods) arrayListOf("综合评分", "新品优先", "价格从低到高") else arrayListOf("综合评分", "包邮", "电子券", "实物", "价格从低到高")
        val listData = if (isMallGoods) arrayListOf("score", "new", "price") else arrayListOf("score", "freight", "ticket", "material", "price")
        mSortPopWin.setSortTitle(listTitle)
        mSortPopWin.setSortDataList(listData)
        // The listener receives the chosen code, not the title; the title only relabels the
        // category tab.
        mSortPopWin.setListener { title, sort ->
            XPopup.get(ctx).dismiss()
            mSort = sort
            tvCategory.text = title
            requestGoodsList()
        }
    }

    private fun initFilter(category: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(ctx)
        val cateTitle: MutableList<String> = ArrayList()
        val cateData: MutableList<String> = ArrayList()
        // Titles and ids stay aligned by index, so the popup can map a picked title back to its
        // cate_id.
        for (bean in category) {
            cateTitle.add(bean.title)
            cateData.add(bean.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(cateTitle)
        mFilterPopWin.setFilterCateData(cateData)

        val goodsTitle = arrayListOf("实物", "电子券")
        // Type and booking codes are positional: the first title maps to "1" and the second to
        // "2".
        val goodsData = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(goodsTitle)
        mFilterPopWin.setFilterTypeData(goodsData)

        val yuyueTitle = arrayListOf("免预约", "需预约")
        val yuyueData = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(yuyueTitle)
        mFilterPopWin.setFilterYuyueData(yuyueData)

        // All three values are stored even if unchosen. The popup decides what it passes for an
        // untouched group.
        mFilterPopWin.setListener { cate, type, yuyue ->
            XPopup.get(ctx).dismiss()
            mFilterCategory = cate
            mFilterType = type
            mFilterYuyue = yuyue
            requestGoodsList()
        }
    }

    private fun initSales() {
    }

    private fun requestGoodsList() {
        // Unset fields are sent as empty strings. After a sales tab click, for example, the body
        // carries order "sales", empty cate_id, type and need_yuyue, and page 1.
        val params = JSONObject()
        params.put("order", mSort)
        params.put("cate_id", mFilterCategory)
        params.put("type", mFilterType)
        params.put("need_yuyue", mFilterYuyue)
        params.put("page", mPage)

        HttpUtils.postWithObserver("mall/product/index", params.toString())
            .map(object : Function<String, BaseResponse<GoodsBean>> {
                override fun apply(json: String): BaseResponse<GoodsBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<GoodsBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setData(it.data.items)
            }, {
                // A failed next page is asked for again by the next load-more.
                if (isLoadMore && mPage > 1) mPage--
                isLoadMore = false
                srlMain?.finishLoadMore()
                it.printStackTrace()
            })
    }

    /**
     * Appends on load-more. Otherwise the items go to clearAndAdd on whichever adapter exists, so
     * sort and filter results start a fresh list.
     */
    private fun setData(products: List<GoodsBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            // finishLoadMore stops the refresh layout's loading indicator; it is skipped on first
            // loads, which never started it.
            srlMain?.finishLoadMore()
            mGoodsCardAdapter?.data?.addAll(products)
            mGoodsListAdapter?.data?.addAll(products)
        } else {
            mGoodsCardAdapter?.data?.clearAndAdd(products)
            mGoodsListAdapter?.data?.clearAndAdd(products)
        }
    }

    /**
     * The field values here match the state before any choice, so an unfiltered request after
     * reset sends only empty strings and page 1.
     */
    private fun reset() {
        mPage = 1
        mSort = ""
        mSales = ""
        mFilterCategory = ""
        mFilterType = ""
        mFilterYuyue = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvSales.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
    }

    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        mNestedScrollView = nestedScrollView
    }

    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        // The page is raised before the request so that the request sends the new page number.
        srlMain?.setOnLoadMoreListener {
            isLoadMore = true
            mPage++
            requestGoodsList()
        }
    }

    fun setRecyclerView(button: String, type: String, style: String, color: String, recyclerView: RecyclerView) {
        mType = type
        mRecyclerView = recyclerView
        // Only the exact string "hide" yields true; an empty or any other value keeps the flag
        // false.
        val hide = "hide" == button
        // Any type other than "one" or "two" leaves both adapters null, so setData has nothing to
        // fill.
        when (mType) {
            "one" -> {
                mGoodsListAdapter = HpGoodsListAdapter(hide, style, color)
                mRecyclerView?.adapter = mGoodsListAdapter
                mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
            }
            "two" -> {
                mGoodsCardAdapter = HpGoodsCardAdapter(hide, style, color)
                mRecyclerView?.adapter = mGoodsCardAdapter
                mRecyclerView?.layoutManager = GridLayoutManager(ctx, 2)
            }
        }
        // Preloaded categories and items are applied after the adapter exists, so setData has a
        // target.
        goodsBean?.let {
            it.cate_items?.let { items -> initFilter(items) }
            it.items?.let { items -> setData(items) }
        }
        // Cleared so that a later call to setRecyclerView does not apply the preloaded items
        // again.
        goodsBean = null
    }

}
