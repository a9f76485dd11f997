/*
 * Runs the filter bar and paging of a mall shop list. Tapping the category or sort tab opens a
 * popup. Tapping the filter tab, a quick-filter grid item, a pull-to-refresh or a load-more
 * changes the request state (mPage, mCateId, mSort, threeMenuCate) and calls requestShopList.
 * requestShopList posts that state as JSON and, on the main thread, replaces or appends the
 * adapter's items. Attach the list with setRecyclerView and the scroll container with
 * setNestedScrollView before the tabs are used. setRefreshLayout turns on paging and starts the
 * first refresh.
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
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.HpShopListAdapter
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.MallShopCategoryPopWin2
import com.dorronor.mall.widget.MallShopSortPopWin2
import com.dorronor.waimai.adapter.MyThreeMenuAdapter
import com.dorronor.waimai.widget.MyGridRvMenuDecoration
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ykuai.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.json.JSONObject

//商城店铺列表的分类、排序与筛选
class MallShopCategory(
    private val ctx: Context,
    private val view: View,
    private val anchor: View,//点击弹出Popoup的锚点View
    private val scrollHeight: Int,
    cateId: String? = null,
    mallList: ShopListBean?
) {
    private val llCategory = view.findViewById<LinearLayout>(R.id.llCategory)
    private val tvCategory = view.findViewById<TextView>(R.id.tvCategory)
    private val llSort = view.findViewById<LinearLayout>(com.dorronor.waimai.R.id.llSort)
    private val tvSort = view.findViewById<TextView>(com.dorronor.waimai.R.id.tvSort)
    private val llFilter = view.findViewById<LinearLayout>(R.id.llFilter)
    private val tvFilter = view.findViewById<TextView>(R.id.tvFilter)
    private var mRecyclerView: RecyclerView? = null
    private var mNestedScrollView: NestedScrollView? = null
    private var srlMain: SmartRefreshLayout? = null
    private var mShopListAdapter: HpShopListAdapter? = null//店铺列表数据
    private lateinit var mCategoryPopWin: MallShopCategoryPopWin2
    private lateinit var mSortPopWin: MallShopSortPopWin2
    /**
     * Quick-filter items now selected. Each one is sent as an extra key in every request until it
     * is tapped again. reset() leaves them selected.
     */
    private val threeMenuCate = ArrayList<HpShopBean.QuickFilterBean.ContentBean>()

    private var mPage = 1 //请求的page参数
    private var isLoadMore = false//是否是加载更多，标记用
    var mCateId = ""//获取当前分类的Id

    /**
     * Sent as "groupby". It starts empty and is set by the sort popup or the filter tab.
     */
    private var mSort = ""

    /**
     * The listeners read the lateinit popups only when clicked, and initCategory and initSort
     * later in this block assign them. So the popups exist before any click can happen.
     */
    init {
        llCategory.setOnClickListener {
            mNestedScrollView?.scrollTo(0, scrollHeight)
            // reset() runs before the popup opens, so picking an item later requests page 1 with
            // the category and sort cleared, apart from the value just picked.
            reset()
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mCategoryPopWin)
                .atView(anchor)
                .show()
        }
        llSort.setOnClickListener {
            mNestedScrollView?.scrollTo(0, scrollHeight)
            reset()
            tvSort.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mSortPopWin)
                .atView(anchor)
                .show()
        }
        llFilter.setOnClickListener {
            reset()
            // Set after reset() so it is not cleared. The filter request goes out with page 1, an
            // empty mall_cate_id and groupby "juli".
            mSort = "juli"
            mNestedScrollView?.scrollTo(0, scrollHeight)
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            requestShopList()
        }
        //设置分类的Id
        cateId?.let {
            // A null cateId leaves mCateId at "", so requests send an empty mall_cate_id.
            mCateId = if (it.isNotEmpty()) it else ""
        }
        //初始化
        initCategory()
        initSort()
        initNearbyBiz()
        mShopListAdapter = HpShopListAdapter()
        // The preloaded list fills the adapter before any RecyclerView is attached.
        // setRecyclerView then shows these items at once.
        mallList?.let {
            it.items?.let { data ->
                mShopListAdapter?.data?.clearAndAdd(data)
            }
            it.cate_items?.let { catData ->
                mCategoryPopWin.setCategoryDataList(catData)
            }
        }
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        recyclerView.adapter = mShopListAdapter
        mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
    }

    fun setThreeMenuRecyclerView(data: HpShopBean?, rvThreeMenu: RecyclerView?) {
        if (rvThreeMenu != null && data != null) {
            // Quick-filter items are laid out four to a row.
            rvThreeMenu.layoutManager = GridLayoutManager(ctx, 4)
            val threeMenuAdapter = MyThreeMenuAdapter(ctx)
            threeMenuAdapter.setOnItemClickListener {
                // Tapping a quick-filter item toggles it in or out of threeMenuCate, then reloads
                // the list with the new set from page 1.
                if (threeMenuCate.contains(it)) {
                    threeMenuCate.remove(it)
                } else {
                    threeMenuCate.add(it)
                }
                mPage = 1
                requestShopList()
            }
            val itemDecoration =
                MyGridRvMenuDecoration(
                    ctx.resources.getDimensionPixelSize(com.dorronor.waimai.R.dimen.dp_12),
                    rvThreeMenu
                )
            rvThreeMenu.adapter = threeMenuAdapter
            rvThreeMenu.addItemDecoration(itemDecoration)
            data.quick_filter.content?.let {
                threeMenuAdapter.setData(it)
            }
        }
    }

    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            // The page is advanced before the request. A pull-to-refresh, a quick filter or reset()
            // puts it back to 1, so after two load-mores page 3 is requested.
            mPage += 1
            requestShopList()
        }
        srlMain?.setOnRefreshListener {
            mPage = 1
            requestShopList()
        }
        // Starts a refresh at once, which through the refresh listener above requests page 1.
        srlMain?.autoRefresh()
    }

    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        this.mNestedScrollView = nestedScrollView
    }

    private fun initCategory() {
        mCategoryPopWin = MallShopCategoryPopWin2(ctx)
        mCategoryPopWin.setListener { item, id ->
            XPopup.get(ctx).dismiss()
            tvCategory.text = item
            // mSort was cleared by the reset() in the tab click, so this request carries only the
            // new category, from page 1.
            mCateId = id
            requestShopList()
        }
    }

    private fun initSort() {
        mSortPopWin = MallShopSortPopWin2(ctx)
        mSortPopWin.setListener { title, sort ->
            XPopup.get(ctx).dismiss()
            tvSort.text = title
            // mCateId was cleared by the reset() in the tab click, so this request sorts across
            // all categories from page 1.
            mSort = sort
            requestShopList()
        }
        val sortTitleList = ArrayList<String>()
        val sortData = ArrayList<String>()
        // Titles and keys are paired by index: the first title sends "views" and the second sends
        // "score".
        with(sortTitleList) {
            add("按人气")
            add("按星级")
        }
        with(sortData) {
            add("views")
            add("score")
        }
        mSortPopWin.setSortTitle(sortTitleList)
        mSortPopWin.setSortDataList(sortData)
    }

    private fun initNearbyBiz() {
    }

    private fun requestShopList() {
        val data = JSONObject().apply {
            put("page", mPage)
            put("lng", Api.LON)
            put("lat", Api.LAT)
            put("mall_cate_id", mCateId)
            put("groupby", mSort)
            // Each quick filter adds its own key with its val. JSONObject.put replaces an earlier
            // value under the same key, so a later entry with the same key wins.
            threeMenuCate?.let {
                for (value in threeMenuCate) {
                    put(value.key, value.`val`)
                }
            }
        }
        HttpUtils.postWithObserver("mall/shop/items", data.toString())
            .map(object : Function<String, BaseResponse<ShopListBean>> {
                // 将返回的json解析为店铺列表
                override fun apply(t: String): BaseResponse<ShopListBean> {
                    return Gson().fromJson(t, object : TypeToken<BaseResponse<ShopListBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // isLoadMore picks append versus replace. It is cleared once the page is added, so the next
                // response, from a refresh or a filter change, replaces the list instead of appending to it.
                if (isLoadMore) {
                    srlMain?.finishLoadMore()
                    // Appends the new page after the items already shown.
                    mShopListAdapter?.data?.addAll(it.data.items)
                    isLoadMore = false
                } else {
                    mShopListAdapter?.data?.clearAndAdd(it.data.items)
                    srlMain?.finishRefresh()
                }
            }, {
                // The adapter keeps its current items, and a failed next page is asked for again by
                // the next load-more.
                Log.e("error", "${it.message}")
                // The page is stepped back only after a failed load-more. For example, if a
                // load-more asking for page 3 fails, mPage returns to 2. A failed refresh stays at
                // 1.
                if (isLoadMore && mPage > 1) mPage -= 1
                isLoadMore = false
                // Both finish calls are made because this handler does not track which gesture, if
                // either, is in progress.
                srlMain?.finishLoadMore()
                srlMain?.finishRefresh()
            })
    }

    /**
     * Returns the page, category and sort to their starting values and sets all three tab labels
     * to the default colour. The caller then highlights the tab that was tapped.
     */
    private fun reset() {
        mPage = 1
        mCateId = ""
        mSort = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
        tvSort.setTextColor(Color.parseColor("#333333"))
    }
}
