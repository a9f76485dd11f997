/*
 * Shows one of three promotion product lists, chosen by the "type" extra (groupBuy, rushToBuy or
 * bargainList), in a paged RecyclerView with sort, sales and filter controls. onCreate fixes the
 * type through getActivityType, builds the matching adapter and sort popup, then sends the
 * category request and the first list request. The filter popup is built only once categories
 * arrive. Sort, sales and filter choices write shared fields (mSort, mFilterCategory, mFilterType,
 * mFilterYuyue, mPage) that requestActivityList packs into a JSON body. The response setters
 * either append a load-more page or pass the result to clearAndAdd, and buildItent assembles the
 * extras this screen reads.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.YpBargainListAdapter
import com.dorronor.mall.adapter.YpGroupBuyListAdapter
import com.dorronor.mall.adapter.YpRushBuyListAdapter
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.lxj.xpopup.XPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mall_common_activity_list.*

import org.json.JSONObject

class CommonActivityListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Page sent as "page". It starts at 1, each load-more raises it, and reset puts it back to 1.
     * Example: the first load-more sends 2; if that fails, loadMoreFailed returns it to 1, so the
     * retry sends 2 again.
     */
    private var mPage = 1
    private var mSort = ""
    private var mSales = ""
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""

    /**
     * True only between a load-more trigger and its response. It decides whether the response is
     * appended and whether the footer is finished.
     */
    private var isLoadMore = false

    /**
     * Set by getActivityType, which initTitle calls first in onCreate. requestActivityList reads
     * it directly, so calling that before getActivityType would throw.
     */
    private lateinit var mType: String
    private lateinit var mSortPopWin: SortPopWin2
    /**
     * Assigned only in initFilter, after the category request succeeds. Until then, a tap on
     * llFilter does nothing.
     */
    private lateinit var mFilterPopWin: FilterPopWin2

    //Adapter
    private lateinit var mGroupBuyListAdapter: YpGroupBuyListAdapter
    /**
     * Only the adapter matching mType is created. Each setter is reached only through the branch
     * of requestActivityList for that same mType.
     */
    private lateinit var mRushBuyListAdapter: YpRushBuyListAdapter
    private lateinit var mBargainListAdapter: YpBargainListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_common_activity_list)
        ButterKnife.bind(this)

        tvTitle.text = initTitle()

        // Pull-to-refresh is off, so load-more is the only gesture. It moves to the next page and
        // marks the response to be appended.
        srlMain.setEnableRefresh(false)
        srlMain.setOnLoadMoreListener {
            mPage++
            isLoadMore = true
            requestActivityList()

        }

        // A missing or empty cateId leaves the category filter empty. A non-empty one limits the
        // very first list request to that category.
        intent.getStringExtra("cateId")?.takeIf { it.isNotEmpty() }?.let {
            mFilterCategory = it
        }
        initAdapter()
        initSort()
        initSales()

        // Both requests are sent without waiting on each other. The list does not depend on the
        // categories, which only feed the filter popup.
        requestCategory()
        requestActivityList()

        ivBack.setOnClickListener(this)
        llCategory.setOnClickListener(this)
        llSales.setOnClickListener(this)
        llFilter.setOnClickListener(this)
        iv_dd.setOnClickListener(this)
    }

    private fun getActivityType(): String {
        // A missing type falls back to groupBuy. Any other unmatched value gets no adapter, an
        // empty title, no list request and no order-screen target.
        mType = intent.getStringExtra("type") ?: "groupBuy"
        return mType
    }

    private fun initAdapter() {
        when (getActivityType()) {
            "groupBuy" -> {//拼团
                mGroupBuyListAdapter = YpGroupBuyListAdapter()
                rvProducts.adapter = mGroupBuyListAdapter
                rvProducts.layoutManager = LinearLayoutManager(this)
            }
            "rushToBuy" -> {//抢购
                mRushBuyListAdapter = YpRushBuyListAdapter()
                rvProducts.adapter = mRushBuyListAdapter
                rvProducts.layoutManager = LinearLayoutManager(this)
            }
            "bargainList" -> { //砍价
                mBargainListAdapter = YpBargainListAdapter()
                rvProducts.adapter = mBargainListAdapter
                rvProducts.layoutManager = LinearLayoutManager(this)

            }
        }
    }

    private fun initTitle(): String {
        return when (getActivityType()) {
            "groupBuy" -> "拼团商品"
            "rushToBuy" -> "抢购商品"
            "bargainList" -> "砍价商品"
            else -> ""
        }
    }

    private fun initSort() {
        mSortPopWin = SortPopWin2(this)
        val sortTitles = arrayListOf("综合评分", "实物", "价格从低到高")
        val sortKeys = arrayListOf("score", "material", "price")
        mSortPopWin.setSortTitle(sortTitles)
        mSortPopWin.setSortDataList(sortKeys)
        // The chosen key replaces mSort and the chosen title renames the category tab. Page and
        // filters were already cleared by reset when the tab was tapped.
        mSortPopWin.setListener { title, sort ->
            mSort = sort
            tvCategory.text = title
            requestActivityList()
            XPopup.get(this).dismiss()

        }
    }

    private fun initSales() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.llCategory -> {
                // reset drops every filter, including a cateId taken from the intent. The list is
                // requested again only once the user picks a sort in the popup.
                reset()
                tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mSortPopWin).atView(llCommonCategory).show()

            }
            R.id.llSales -> {
                reset()
                // Sales is sent as an order value, so it overrides any earlier sort. The list is
                // requested at once from page 1.
                mSales = "sales"
                mSort = mSales
                tvSales.setTextColor(Color.parseColor("#FF4D5B"))
                requestActivityList()
            }
            R.id.llFilter -> {
                if (!::mFilterPopWin.isInitialized) return
                reset()
                tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mFilterPopWin).atView(llCommonCategory).show()

            }
            R.id.iv_dd -> {
                // Opens the user's own records screen for the same promotion type; an unmatched
                // type opens nothing.
                when (getActivityType()) {
                    "groupBuy" -> {//拼团
                        startActivity(Intent(this, MyPintuanActivity::class.java))

                    }
                    "rushToBuy" -> {//抢购
                        startActivity(Intent(this, MyQianggouActivity::class.java))
                    }
                    "bargainList" -> { //砍价
                        startActivity(Intent(this, MyBargainActivity::class.java))
                    }
                }

            }
        }
    }

    /**
     * Returns to page 1 with no sort or filter and sets all three tabs to #333333. Callers then
     * highlight the tab that was tapped.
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

    private fun initFilter(category: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(this)
        val categoryTitle = arrayListOf<String>()
        val categoryData = arrayListOf<String>()
        // Titles and ids go into two parallel lists in the same order, so entry i of one belongs
        // to entry i of the other.
        for (item in category){
            categoryTitle.add(item.title)
            categoryData.add(item.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(categoryTitle)
        mFilterPopWin.setFilterCateData(categoryData)
        // Preselects the category the screen was opened with, so the popup matches the first
        // request.
        intent.getStringExtra("cateId")?.takeIf { it.isNotEmpty() }?.let {
            mFilterPopWin.setSelectedCate(it)
        }

        val typeTitles = arrayListOf("实物", "电子券")
        val typeData = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(typeTitles)
        mFilterPopWin.setFilterTypeData(typeData)

        val yuyueTitle = arrayListOf("免预约", "需预约")
        val yuyueData = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(yuyueTitle)
        mFilterPopWin.setFilterYuyueData(yuyueData)
        // Applying the filter keeps the state that reset left when the tab was tapped: page 1 and
        // no order.
        mFilterPopWin.setListener { cate, type, yuyue ->
            mFilterCategory = cate
            mFilterType = type
            mFilterYuyue = yuyue
            requestActivityList()
            XPopup.get(this).dismiss()
        }
    }

    private fun requestCategory() {
        // Posts an empty body. On failure it only logs, so the filter tab stays inert.
        HttpUtils.postWithObserver("mall/cate/items", "")
                // parse the raw response body
                .map {
                    Gson().fromJson<BaseResponse<MallCateBean>>(it,
                            object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    initFilter(it.data.items)
                }, {
                    Log.e("tag", it.message ?: "")
                })
    }

    private fun requestActivityList() {

        // Unset filters are sent as empty strings rather than left out, and page is sent as a
        // number.
        val json = JSONObject()
        json.put("order", mSort)
        json.put("cate_id", mFilterCategory)
        json.put("type", mFilterType)
        json.put("need_yuyue", mFilterYuyue)
        json.put("page", mPage)
        // Each type posts the same body to its own path and decodes into its own response type.
        // Any failure undoes a pending load-more through loadMoreFailed.
        when (mType) {
            "groupBuy" -> {
                HttpUtils.postWithObserver("mall/huodong/pintuan/index", json.toString())
                        .map {
                            Gson().fromJson<BaseResponse<GroupBuyProductBean>>(it,
                                    object : TypeToken<BaseResponse<GroupBuyProductBean>>() {}.type)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setGroupBuyData(it.data.items)

                        }, {
                            it.printStackTrace()
                            loadMoreFailed()
                        })
            }
            "rushToBuy" -> {
                HttpUtils.postWithObserver("mall/huodong/qiang/index", json.toString())
                        .map {
                            Gson().fromJson<BaseResponse<RushBuyProductBean>>(it,
                                    object : TypeToken<BaseResponse<RushBuyProductBean>>() {}.type)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setRushBuyData(it.data.items)
                        }, {
                            it.printStackTrace()
                            loadMoreFailed()
                        })
            }
            "bargainList" -> {
                HttpUtils.postWithObserver("mall/huodong/cut/items", json.toString())
                        .map {
                            Gson().fromJson<BaseResponse<BargainProductBean>>(it,
                                    object : TypeToken<BaseResponse<BargainProductBean>>() {}.type)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setBargainData(it.data.items)
                        }, {
                            it.printStackTrace()
                            loadMoreFailed()
                        })
            }
        }

    }

    /** A failed load-more page ends the footer and steps back its page, so the next answer is not appended. */
    private fun loadMoreFailed() {
        if (isLoadMore) {
            isLoadMore = false
            mPage--
            srlMain.finishLoadMore()
        }
    }

    private fun setGroupBuyData(products: List<GroupBuyProductBean.ItemsBean>) {
        // Only a load-more response is appended with addAll, and only it finishes the footer. Any
        // other response, such as one after a new sort or filter, goes to clearAndAdd.
        if (isLoadMore) {
            isLoadMore = false
            srlMain.finishLoadMore()
            mGroupBuyListAdapter.data.addAll(products)
        } else
            mGroupBuyListAdapter.data.clearAndAdd(products)
    }

    /**
     * Same rule as setGroupBuyData, applied to the rush-buy adapter.
     */
    private fun setRushBuyData(products: List<RushBuyProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            srlMain.finishLoadMore()
            mRushBuyListAdapter.data.addAll(products)
        } else
            mRushBuyListAdapter.data.clearAndAdd(products)
    }

    /**
     * Same rule as setGroupBuyData, applied to the bargain adapter.
     */
    private fun setBargainData(products: List<BargainProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            srlMain.finishLoadMore()
            mBargainListAdapter.data.addAll(products)

        } else
            mBargainListAdapter.data.clearAndAdd(products)
    }

    companion object {
        /**
         * Builds the launch intent. type is always put, while cateId is put only when it is
         * non-null and non-empty, which matches the check onCreate and initFilter make when
         * reading it back.
         */
        @JvmStatic
        fun buildItent(context: Context, type: String, cateId: String?): Intent {
            return Intent(context, CommonActivityListActivity::class.java).apply {
                this.putExtra("type", type)
                if (!cateId.isNullOrEmpty()) {
                    putExtra("cateId", cateId)
                }
            }
        }
    }
}
