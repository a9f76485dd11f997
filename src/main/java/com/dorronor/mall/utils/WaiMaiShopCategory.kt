/*
 * Drives a merchant list that sits under a row of category, sort and filter headers and up to four
 * tab buttons. Each header scrolls the parent to scrollHeight and opens its popup at anchor. Each
 * popup callback or tab tap writes the request fields, sets the page back to 1 and calls
 * requestShopList. That method posts a JSON body, parses the reply with Gson off the main thread,
 * then replaces or appends the adapter's items on the main thread. The list, refresh layout and
 * scroll view are held only after their setters run, and until then the null-safe calls on them do
 * nothing.
 */
package com.dorronor.mall.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.widget.WaiMaiShopCategoryPopWin
import com.dorronor.mall.widget.WaiMaiShopFilterPopWin
import com.dorronor.mall.widget.WaiMaiShopSortPopWin
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MyThreeMenuAdapter
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeCategory
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.widget.MyGridRvMenuDecoration
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 外卖商家分类
 * 使用方法，setRecyclerView -> setRefreshLayout -> setNestedScrollView
 */
class WaiMaiShopCategory(
    private val ctx: Context, private val view: View,// 从上到下对应的itemView
    private val anchor: View,// 弹框显示的锚点
    private val from: String,
    private val scrollHeight: Int,// 父类布局移动的最大高度
    var waimaiList: HomeShopItems?,// 首页外卖模块传递的商家列表
    private val tablist: List<HpShopBean.TabInfoBean>?, // 首页分类数据
    private val defaultx: String? = "" //分类类型 two three four 否则无
) {
    /**
     * These are assigned by initCategory, initSort and initFilter at the end of init. The header
     * listeners set before those calls only read them on a later tap, and initTab's click handler
     * needs mFilterPopWin, which initFilter creates first.
     */
    private lateinit var mCategoryPopWin: WaiMaiShopCategoryPopWin
    private lateinit var mSortPopWin: WaiMaiShopSortPopWin
    private lateinit var mFilterPopWin: WaiMaiShopFilterPopWin
    private var mRecyclerView: RecyclerView? = null
    private var mNearbyAdapter: RvNearbyAdapter? = null
    private var srlMain: SmartRefreshLayout? = null
    private var mNestedScrollView: NestedScrollView? = null
    private var mThreeMenuAdapter: MyThreeMenuAdapter? = null
    private val llCategory: LinearLayout
    private val tvCategory: TextView
    private val llSort: LinearLayout
    private val tvSort: TextView
    private val llFilter: LinearLayout
    private val tvFilter: TextView
    /**
     * Set only by the load-more listener. It is read and cleared by the next response, which on
     * success then appends instead of replacing.
     */
    private var isLoadMore = false
    /**
     * Pages are 1-based. Every filter change resets this to 1, and load-more increments it (a
     * failed load-more takes it back).
     */
    private var mPage = 1
    /**
     * These are the current request fields, all empty at start. mCateId and mSort are sent as
     * cate_id and order, and every change to them is followed by a reload from page 1.
     */
    private var mCateId = ""
    private var mSort = ""
    private var mDelivery = ""
    private var mCoupons = ""
    private var mFeatures = ""
    /**
     * The minimum starts at "0", so average_price is never sent empty. With no maximum it goes as
     * "0", and a minimum of "20" with a maximum of "50" goes as "20-50".
     */
    private var mMinePrice = "0"
    private var mMaxPrice = ""

    init {
        llCategory = view.findViewById(com.ykuai.waimai.R.id.llCategory)
        tvCategory = view.findViewById(com.ykuai.waimai.R.id.tvCategory)
        llSort = view.findViewById(R.id.llSort)
        tvSort = view.findViewById(R.id.tvSort)
        llFilter = view.findViewById(com.ykuai.waimai.R.id.llFilter)
        tvFilter = view.findViewById(com.ykuai.waimai.R.id.tvFilter)
        // The three header listeners share one pattern: tint the label, scroll so the header row
        // sits at scrollHeight, then show the popup at anchor. Only reset() puts the three labels
        // back to the plain colour.
        llCategory.setOnClickListener {
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx)
                    .asCustom(mCategoryPopWin)
                    .atView(anchor)
                    .show()
        }
        llSort.setOnClickListener {
            tvSort.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx)
                    .asCustom(mSortPopWin)
                    .atView(anchor)
                    .show()
        }
        llFilter.setOnClickListener {
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx)
                    .asCustom(mFilterPopWin)
                    .atView(anchor)
                    .show()
            mFilterPopWin.RefreshAdapter()
        }
        // The category popup gets its data only when the request in initCategory succeeds, so it
        // can open empty if tapped before that reply arrives.
        initCategory()
        initSort()
        initFilter()
        initTab()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initTab() {

        // The click handler treats every child of the tapped view's parent as a TextView, so that
        // parent must hold only TextViews or the cast throws. The tapped tab is drawn bold, dark
        // and underlined, and the others plain and grey.
        val click = object: View.OnClickListener {
            override fun onClick(v: View) {
                mNestedScrollView?.scrollTo(0, scrollHeight)
                val parent = v.parent as ViewGroup
                val count = parent.childCount
                val index = parent.indexOfChild(v)
                for (i in 0 until count) {
                    val tv = parent.getChildAt(i) as TextView
                    tv.setTextColor(
                            ContextCompat.getColor(ctx, if (index == i) R.color.color_222222 else R.color.color_999999)
                    )
                    tv.setTypeface(if (index == i) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                    if (index == i) {
                        val drawable = ctx.resources.getDrawable(R.drawable.tabbtn_bottom_line)
                        // setCompoundDrawables draws with the drawable's current bounds, unlike
                        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set to the
                        // minimum size first or the underline would have none.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        tv.setCompoundDrawables(null, null, null, drawable)
                    } else {
                        tv.setCompoundDrawables(null, null, null, null)
                    }
                }
                // Only tv_tab_1 to tv_tab_3 get a tag in initTab, so tapping tv_tab yields null
                // here and sets both cate_id and delivery to "".
                val bean = v.tag as? HpShopBean.TabInfoBean
                mCateId = bean?.cate_id ?: ""
                mDelivery =  bean?.pei_filter ?: ""
                // The tab's delivery value is handed to the filter popup, which keeps the popup
                // consistent with the delivery the next request will use.
                mFilterPopWin.store(0, mDelivery)
                mThreeMenuAdapter?.notifyDataSetChanged()
                mPage = 1
                requestShopList()
            }
        }

        when {
            // defaultx picks how many tabs are wired, and each branch also needs that many tablist
            // entries, which keeps the !! and indexes in range. For example "three" with two
            // entries wires tv_tab, tv_tab_1 and tv_tab_2, while "three" with one entry falls to
            // the else branch.
            defaultx == "two" && (tablist?.size ?: 0) >= 1 -> {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click)
                view.findViewById<TextView>(R.id.tv_tab_1).apply {
                    tag = tablist!![0]
                    text = tablist[0].title
                    setOnClickListener(click)
                }
                // In the "two" case only one category tab is used, so tv_tab_2 keeps its layout
                // text and gets no listener.
                view.findViewById<TextView>(R.id.tv_tab_2).setOnClickListener(null)
            }
            defaultx == "three" && (tablist?.size ?: 0) >= 2 -> {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click)
                view.findViewById<TextView>(R.id.tv_tab_1).apply {
                    tag = tablist!![0]
                    text = tablist[0].title
                    setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).apply {
                    tag = tablist!![1]
                    text = tablist[1].title
                    setOnClickListener(click)
                }
            }
            defaultx == "four" && (tablist?.size ?: 0) >= 3 -> {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click)
                view.findViewById<TextView>(R.id.tv_tab_1).apply {
                    tag = tablist!![0]
                    text = tablist[0].title
                    setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).apply {
                    tag = tablist!![1]
                    text = tablist[1].title
                    setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_3).apply {
                    tag = tablist!![2]
                    text = tablist[2].title
                    setOnClickListener(click)
                }
            }
            else -> {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(null)
                view.findViewById<View>(R.id.tv_tab_1).setOnClickListener(null)
                view.findViewById<View>(R.id.tv_tab_2).setOnClickListener(null)
            }
        }
    }

    /**
     * 初始化商家分类
     */
    private fun initCategory() {
        mCategoryPopWin = WaiMaiShopCategoryPopWin(ctx)
        mCategoryPopWin.setListener { title, cateId ->
            tvCategory.text = title
            mCateId = cateId
            mPage = 1
            requestShopList()
        }
        // The categories are fetched once, without a request body. This override handles only
        // success, so a failed fetch leaves the popup without primary data.
        HttpUtils.postUrlWithBaseResponse(ctx, "client/waimai/cate/index", "", false,
            object : OnRequestSuccess<BaseResponse<HomeCategory>>() {
                override fun onSuccess(url: String, data: BaseResponse<HomeCategory>) {
                    super.onSuccess(url, data)
                    mCategoryPopWin.setPrimaryDataList(data.data.items)
                }
            })
    }

    /**
     * 初始化商家排序
     */
    private fun initSort() {
        mSortPopWin = WaiMaiShopSortPopWin(ctx)
        mSortPopWin.setListener { title, filter ->
            tvSort.text = title
            mSort = filter
            mPage = 1
            requestShopList()
        }
        // title and data are parallel by index, so title i belongs to key i. The second title goes
        // with "juli", and the chosen key ends up in mSort, which is sent as order.
        val title = ArrayList<String>()
        val data = ArrayList<String>()
        title.add(ctx.getString(R.string.智能排序))
        title.add(ctx.getString(R.string.距离最近))
        title.add(ctx.getString(R.string.评分最高))
        title.add(ctx.getString(R.string.销量最高))
        title.add(ctx.getString(R.string.最早送达))
        title.add(ctx.getString(R.string.起送最低价))
        data.add("default")
        data.add("juli")
        data.add("score")
        data.add("sales")
        data.add("ptime")
        data.add("price")
        mSortPopWin.setSortTitle(title)
        mSortPopWin.setSortDataList(data)
    }

    /**
     * 初始化商家筛选
     */
    private fun initFilter() {
        mFilterPopWin = WaiMaiShopFilterPopWin(ctx)
        // One confirm writes all five fields together, so it overwrites any delivery value set
        // earlier by a tab tap. The quick-filter grid is notified so it redraws against the new
        // state.
        mFilterPopWin.setListener { delivery, coupons, features, minePrice, maxPrice ->
            mDelivery = delivery
            mCoupons = coupons
            mFeatures = features
            mMinePrice = minePrice
            mMaxPrice = maxPrice
            mPage = 1
            mThreeMenuAdapter?.notifyDataSetChanged()
            requestShopList()
        }
        // deliveryTitle and delivery are parallel by index, as in the sort lists above.
        val delivery = ArrayList<String>()
        val deliveryTitle = ArrayList<String>()
        deliveryTitle.add(ctx.getString(R.string.平台送))
        deliveryTitle.add(ctx.getString(R.string.商家送))
        deliveryTitle.add(ctx.getString(R.string.自提))
        delivery.add("roof_pei")
        delivery.add("shop_pei")
        delivery.add("is_ziti")
        mFilterPopWin.setFilterDeliveryTitle(deliveryTitle)
        mFilterPopWin.setFilterDelivery(delivery)
        val coupons = ArrayList<String>()
        val couponTitle = ArrayList<String>()
        couponTitle.add(ctx.getString(R.string.满减优惠))
        couponTitle.add(ctx.getString(R.string.满返优惠))
        couponTitle.add(ctx.getString(R.string.首单优惠))
        couponTitle.add(ctx.getString(R.string.进店领券))
        // The index order must match couponTitle.
        coupons.add("manjian")
        coupons.add("manfan")
        coupons.add("youhui_first")
        coupons.add("coupon")
        mFilterPopWin.setFilterCouponsTitle(couponTitle)
        mFilterPopWin.setFilterCoupons(coupons)
        val featureTitle = ArrayList<String>()
        val features = ArrayList<String>()
        // Here featureTitle holds the display titles and features the request keys, and the index
        // order must match.
        featureTitle.add(ctx.getString(R.string.新店开业))
        featureTitle.add(ctx.getString(R.string.在线支付))
        featureTitle.add(ctx.getString(R.string.到店支付))
        featureTitle.add(ctx.getString(R.string.免费配送))
        featureTitle.add(ctx.getString(R.string.零元起送))
        features.add("is_new")
        features.add("online_pay")
        features.add("is_daofu")
        features.add("free_pei")
        features.add("zero_amount")
        mFilterPopWin.setFilterBizFeatureTitle(featureTitle)
        mFilterPopWin.setFilterBizFeature(features)
    }

    /**
     * 请求商家列表
     */
    private fun requestShopList() {
        // The body is rebuilt from the current fields on every call. FilterBean.getData() entries
        // are put last, so a key that is also set above, such as page or order, takes the
        // FilterBean value, because JSONObject.put replaces existing keys.
        val params = JSONObject()
        params.put("index", "1")
        params.put("lng", Api.LON)
        params.put("lat", Api.LAT)
        params.put("cate_id", mCateId)
        val minPrice = mMinePrice
        // Any non-empty maximum switches the format to a range, for example min "0" and max "30"
        // gives "0-30".
        if (!TextUtils.isEmpty(mMaxPrice)) {
            params.put("average_price", "$minPrice-$mMaxPrice")
        } else {
            params.put("average_price", minPrice)
        }
        params.put("page", mPage)
        params.put("order", mSort)

        val list = FilterBean.getData()
        if (list != null) {
            for (item in list) {
                params.put(item.key, item.value)
            }
        }
        Log.d("jyw", "筛选参数 == $params")
        // subscribeOn moves the post and the Gson parsing in map onto a new thread, and observeOn
        // brings both callbacks to the main thread, where the adapter and refresh layout are
        // touched. A reply that Gson cannot parse throws inside map and ends in the error
        // callback.
        HttpUtils.postWithObserver("client/waimai/shop/shoplist", params.toString())
                // 将返回的JSON解析为商家列表
                .map(object : Function<String, BaseResponse<HomeShopItems>> {
                    override fun apply(t: String): BaseResponse<HomeShopItems> {
                        return Gson().fromJson(t, object : TypeToken<BaseResponse<HomeShopItems>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseResponse ->
                    when {
                        // This is the load-more reply. It closes the footer, appends the page to
                        // what is already shown, then clears the flag so the next filter reply
                        // replaces the list.
                        isLoadMore -> {
                            srlMain?.finishLoadMore()
                            mNearbyAdapter?.addItemDataList(baseResponse.data.items)
                            isLoadMore = false
                        }
                        else -> {
                            // A filter or tab reply from page 1 replaces the whole list rather
                            // than adding to it.
                            mNearbyAdapter?.clear()
                            mNearbyAdapter?.addItemDataList(baseResponse.data.items)
                        }
                    }
                }, {
                    // On failure the footer is closed but the list is left as it was, and a failed
                    // next page is asked for again by the next load-more.
                    Log.e("error", it.message.toString())
                    if (isLoadMore && mPage > 1) mPage--
                    isLoadMore = false
                    srlMain?.finishLoadMore()
                })
    }

    /**
     * 设置附近门店的RecyclerView
     * @param style 排版样式
     * @param recyclerView 商家列表的RV
     */
    fun setRecyclerView(style: String, recyclerView: RecyclerView) {
        // Each call creates a new adapter and layout manager, so items shown before are dropped.
        // The waimaiList passed to the constructor fills the list once and is then nulled, so a
        // later call starts empty until a request returns.
        mRecyclerView = recyclerView
        mNearbyAdapter = RvNearbyAdapter(ctx, style)
        mRecyclerView?.adapter = mNearbyAdapter
        mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
        waimaiList?.let {
            mNearbyAdapter?.clear()
            mNearbyAdapter?.addItemDataList(it.items)
        }
        waimaiList = null
    }

    /**
     * 设置SmartRefreshLayout
     * @param refreshLayout RefreshLayout控件
     */
    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        // The flag and the page change before the request goes out, for example page 1 becomes 2.
        // The reply, or the error path, then clears the flag again.
        refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            mPage++
            requestShopList()
        }
    }

    /**
     * This view is used only to scroll to scrollHeight before a popup opens or a tab reloads.
     */
    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        mNestedScrollView = nestedScrollView
    }

    /**
     * reset() clears the page, the category, sort and filter fields and the label colours. It
     * leaves the price range, the label texts and the popups' own state alone, and it sends no
     * request.
     */
    private fun reset() {
        mPage = 1
        mCateId = ""
        mSort = ""
        mDelivery = ""
        mCoupons = ""
        mFeatures = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
        tvSort.setTextColor(Color.parseColor("#333333"))
    }
    /**
     * Both arguments must be non-null, otherwise nothing happens and mThreeMenuAdapter stays null,
     * so the notify calls elsewhere are skipped. The grid has four columns with a spacing from
     * dp_12.
     */
    fun setThreeMenuRecyclerView(data: HpShopBean?, rvThreeMenu: RecyclerView?) {
        if (rvThreeMenu != null && data != null) {
            rvThreeMenu.layoutManager = GridLayoutManager(ctx, 4)
            mThreeMenuAdapter = MyThreeMenuAdapter(ctx)
            // A quick-filter tap sends the current fields as they are, from page 1.
            mThreeMenuAdapter?.setOnItemClickListener {
                mPage = 1
                requestShopList()
            }
            val itemDecoration = MyGridRvMenuDecoration(ctx.resources.getDimensionPixelSize(R.dimen.dp_12), rvThreeMenu)
            rvThreeMenu.adapter = mThreeMenuAdapter
            rvThreeMenu.addItemDecoration(itemDecoration)
            // A null content list leaves the quick-filter adapter with no data set here.
            data.quick_filter.content?.let {
                mThreeMenuAdapter?.setData(it)
            }
        }
    }
    /**
     * This has no effect until setThreeMenuRecyclerView has created the adapter.
     */
    fun setThreeMenuData(list: List<HpShopBean.QuickFilterBean.ContentBean>) {
        mThreeMenuAdapter?.setData(list)
    }
}
