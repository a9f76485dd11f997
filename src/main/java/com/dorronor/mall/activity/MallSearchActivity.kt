/*
 * Runs the mall product search screen. A keyword comes from the text box, a saved history tag, a
 * hot-search tag or the launching intent, and goes to requestSearchList. That method posts the
 * keyword, sort order, filters and page number, and setData either replaces the result list or
 * appends to it. The mutable fields below hold the search state that every request reads: click
 * handlers and popup listeners change them, reset() clears them, and the load-more listener
 * advances the page. Search history lives in a local LitePal table, is read back on an IO thread
 * and is shown as flow-layout tags.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.SearchProductAdapter
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.model.MallHotSearchBean
import com.dorronor.mall.model.SearchProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.SearchHistory
import com.lxj.xpopup.XPopup
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.zhy.view.flowlayout.TagView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_mall_search.*
import org.json.JSONObject
import org.litepal.crud.DataSupport

class MallSearchActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mSortPopWin: SortPopWin2
    private lateinit var mProductAdapter: SearchProductAdapter
    private lateinit var mFilterPopWin: FilterPopWin2

    /**
     * Keyword of the current search. It is sent as the request title and handed to the adapter;
     * clearing the text box does not clear it.
     */
    private var mKeyword = ""
    /**
     * One-based page number. A new search and reset() set it to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private var mPage = 1
    /**
     * Sent as "order". An empty string means no sort; otherwise it holds a code from the sort
     * popup or "sales".
     */
    private var mSort = ""
    private var mSales = ""
    /**
     * The three filter values start empty, meaning no filter, and are filled only by the filter
     * popup listener with a category id or one of the "1"/"2" codes.
     */
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""
    /**
     * True only while a load-more request is in flight; setData reads it to choose between
     * appending and replacing.
     */
    private var isLoadMore = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_search)
        srlMain.setEnableRefresh(false)
        // The page is advanced before the request, so the request asks for the next page. If page
        // 1 is shown and the user loads more, page 2 is requested; if that fails, the error
        // handler steps back to 1.
        srlMain.setOnLoadMoreListener {
            mPage++
            isLoadMore = true
            requestSearchList()
        }

        mProductAdapter = SearchProductAdapter()
        rvProducts.adapter = mProductAdapter
        rvProducts.layoutManager = LinearLayoutManager(this)

        // When the search box becomes empty, the adapter's data is cleared and the history and
        // hot-search panel (nsvMain) comes back into view; non-empty text does nothing here.
        RxTextView.textChanges(etSearch).map { charSequence ->
            charSequence.length == 0
        }.subscribe { isEmpty ->
            if (isEmpty) {
                mProductAdapter.data.clear()
                nsvMain.visibility = View.VISIBLE
            }
        }
        // initSort must run before a click can open the sort popup, and initHistory must run
        // before updateHistorySearchData, because both fill lateinit fields that later code uses.
        initSort()
        initSales()
        requestCategory()
        getHotSearchKeyword()
        initHistory()
        updateHistorySearchData()
        ivBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        llCategory.setOnClickListener(this)
        llSales.setOnClickListener(this)
        llFilter.setOnClickListener(this)
        ivClean.setOnClickListener {
            // Removes every saved history row; the refresh then finds an empty list and hides the
            // history section.
            DataSupport.deleteAll(SearchHistory::class.java)
            // 刷新数据
            updateHistorySearchData()
        }
        // When launched with a keyword through buildIntent, the screen simulates a tap on search,
        // so the keyword is validated, saved to history and searched exactly as if the user had
        // typed it.
        val keywords = intent.getStringExtra(INTENT_PARAM_KEY_WORDS)
        if (keywords != null) {
            etSearch.setText(keywords)
            tvSearch.performClick()
        }
    }

    private fun initHistory() {
        //历史搜索历史标签
        val inflater = LayoutInflater.from(this)
        // The adapter holds a reference to mSearchHistories, which updateHistorySearchData refills
        // in place, so notifyDataChanged is enough to redraw the tags.
        historyTagAdapter = object : TagAdapter<SearchHistory>(mSearchHistories) {
            override fun getView(parent: FlowLayout, position: Int, t: SearchHistory): View {
                val tvTag = inflater.inflate(R.layout.item_search_tag_layout, parent, false) as TextView
                tvTag.text = t.searchContent
                return tvTag
            }
        }
        tflHistorySearch.adapter = historyTagAdapter
        tflHistorySearch.setOnTagClickListener(TagFlowLayout.OnTagClickListener { view, _, _ ->
            if (view is TagView) {
                // Takes the keyword from the TextView that the tag view wraps as its first child,
                // which is the view inflated in getView above.
                val inner = view.getChildAt(0) as TextView
                etSearch.setText(inner.text.toString())
                etSearch.clearFocus()
                tvSearch.performClick()
            }
            // Returning true marks the tag click as handled.
            true
        })
    }

    lateinit var historyTagAdapter: TagAdapter<SearchHistory>
    var mSearchHistories = ArrayList<SearchHistory>()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.llCategory -> {
                // Every tab first calls reset(), so opening the sort popup drops the active
                // filters and page; no request is sent until a sort is picked.
                reset()
                tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mSortPopWin).atView(llCommonCategory).show()
            }
            R.id.llSales -> {
                reset()
                // Only the "sales" order is sent; because reset() ran first, all filters are
                // cleared and the page is back at 1.
                mSales = "sales"
                mSort = mSales
                tvSales.setTextColor(Color.parseColor("#FF4D5B"))
                requestSearchList()
            }
            R.id.llFilter -> {
                // The filter popup exists only after the category request succeeds, so until then
                // a tap is ignored.
                if (!::mFilterPopWin.isInitialized) return
                reset()
                tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mFilterPopWin).atView(llCommonCategory).show()
            }
            R.id.tvSearch -> {
                // A new search keeps the current sort and filters and only restarts at page 1.
                mKeyword = etSearch.text.toString()
                if (mKeyword.isEmpty()) {
                    Toast.makeText(this, "搜索词不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // The keyword is saved to history before the request, whether or not the search
                // later succeeds.
                addHistorySearch(etSearch.text.toString())
                mPage = 1
                requestSearchList()
            }
        }
    }

    private fun initSales() {
    }

    private fun addHistorySearch(searchContent: String) {
        val searchHistory = SearchHistory()
        searchHistory.searchContent = searchContent
        // 查看是否已添加
        val search = DataSupport.where("searchContent=?", searchContent).find(SearchHistory::class.java)
        if (search != null && search.size > 0) {
            return
        }
        searchHistory.save()

        updateHistorySearchData()
    }

    /**
     * Reads the table off the main thread and swaps the tags on the main thread. An empty result
     * hides the history section and still clears the in-memory list.
     */
    private fun updateHistorySearchData() {
        getHistorySearchFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    val isListNull = (list == null || list.isEmpty())
                    rlHistorySearch.visibility = if (isListNull) {
                        // 隐藏 历史搜索
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    mSearchHistories.clear()
                    if (!isListNull) {
                        mSearchHistories.addAll(list)
                    }
                    historyTagAdapter.notifyDataChanged()
                }
    }

    private fun getHistorySearchFlowable(): Flowable<MutableList<SearchHistory>> {
        // Emits the whole table as a single list and then completes, so each subscription performs
        // one read.
        return Flowable.create<MutableList<SearchHistory>>({ flowableEmitter ->
            flowableEmitter.onNext(DataSupport.findAll(SearchHistory::class.java))
            flowableEmitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    // 获取热门搜索的关键词
    private fun getHotSearchKeyword() {
        // Posts an empty body and turns the returned tags into a second flow layout; a failure is
        // only logged and leaves that layout unset.
        HttpUtils.postWithObserver("mall/product/hotSearch", "")
                .map(object : Function<String, BaseResponse<MallHotSearchBean>> {
                    override fun apply(json: String): BaseResponse<MallHotSearchBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<MallHotSearchBean>>() {}.type)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    tflHotSearch.adapter = object : TagAdapter<String>(result.data.items) {
                        override fun getView(parent: com.zhy.view.flowlayout.FlowLayout, position: Int, t: String): View {
                            val tvTag = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_layout, parent, false) as TextView
                            tvTag.text = t
                            return tvTag
                        }
                    }
                    // A hot tag searches straight away at page 1 with the current sort and
                    // filters, but unlike the search button it does not add the keyword to
                    // history.
                    tflHotSearch.setOnTagClickListener { tagView, position, parent ->
                        if (tagView is TagView) {
                            mKeyword = (tagView.getChildAt(0) as TextView).text.toString()
                            etSearch.setText(mKeyword)
                            mPage = 1
                            requestSearchList()
                        }
                        true
                    }
                },
                        { error -> Log.e("tag", error.message?:"") })
    }

    // 请求分类
    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/items", "")
                .map(object : Function<String, BaseResponse<MallCateBean>> {
                    override fun apply(json: String): BaseResponse<MallCateBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    // mFilterPopWin is created only here, once categories have loaded, since its
                    // category lists come from this response; until then the filter tab does nothing.
                    val category: List<MallCateBean.ItemsBean> = result.data.items
                    // 初始化分类
                    initFilter(category)
                },
                        { error -> Log.e("tag", error.message?:"") })
    }

    // 请求搜索数据
    private fun requestSearchList() {
        // Every criterion is sent on every request, with empty strings standing for unset values;
        // the page is sent as a number.
        val jsonObject = JSONObject()
        jsonObject.put("title", mKeyword)
        jsonObject.put("order", mSort)
        jsonObject.put("cate_id", mFilterCategory)
        jsonObject.put("type", mFilterType)
        jsonObject.put("need_yuyue", mFilterYuyue)
        jsonObject.put("page", mPage)
        HttpUtils.postWithObserver("mall/product/search", jsonObject.toString())
                .map(object : Function<String, BaseResponse<SearchProductBean>> {
                    override fun apply(json: String): BaseResponse<SearchProductBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<SearchProductBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ result ->
                    setData(result.data.items)
                },
                        { e ->
                            e.printStackTrace()
                            // A failed page appends nothing: stop the footer and step back to the last page shown.
                            if (isLoadMore) {
                                isLoadMore = false
                                mPage--
                                srlMain.finishLoadMore()
                            }
                        })
    }

    //商品分类弹框
    private fun initSort() {
        // Titles and codes are parallel lists matched by index, so the fifth title is reported to
        // the listener together with "price".
        mSortPopWin = SortPopWin2(this)
        // 设置Title
        val category = arrayListOf("综合评分", "包邮", "电子券", "实物", "价格从低到高")

        // 设置数据
        val data = arrayListOf("score", "freight", "ticket", "material", "price")
        mSortPopWin.sortTitle = category
        mSortPopWin.sortDataList = data
        // Choosing a sort keeps the page that reset() set to 1 when the popup opened, and it
        // updates the tab label to the chosen title.
        mSortPopWin.setListener { title, sort ->
            // 隐藏弹窗
            XPopup.get(this).dismiss()
            mSort = sort
            tvCategory.text = title
            requestSearchList()
        }
    }

    //筛选弹框
    private fun initFilter(category: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(this)
        // 设置数据
        val dataCate = ArrayList<String>()
        val dataCateId = ArrayList<String>()
        // Builds parallel title and id lists in the order of the response, so the popup can map a
        // chosen category title back to its cate_id.
        for (item in category) {
            dataCate.add(item.title)
            dataCateId.add(item.cate_id)
        }
        mFilterPopWin.filterCateTitle = dataCate
        mFilterPopWin.filterCateData = dataCateId
        // 类型
        val dataType = arrayListOf("实物", "电子券")
        // Type and appointment options each map two titles to the codes "1" and "2", again matched
        // by index.
        val dataTypeId = arrayListOf("1", "2")
        mFilterPopWin.filterTypeTitle = dataType
        mFilterPopWin.filterTypeData = dataTypeId
        //  预约
        val dataYuyue = arrayListOf("免预约", "需预约")
        val dataYuyueId = arrayListOf("1", "2")
        mFilterPopWin.filterYuyueTitle = dataYuyue
        mFilterPopWin.filterYuyueData = dataYuyueId

        // The listener sets all three filters together and then searches; the sort was already
        // cleared by reset() when the popup opened.
        mFilterPopWin.setListener { cate, type, yuyue ->
            // 隐藏弹窗
            XPopup.get(this).dismiss()
            mFilterCategory = cate
            mFilterType = type
            mFilterYuyue = yuyue
            requestSearchList()
        }
    }

    /**
     * Any arriving result hides the history and hot-search panel and passes the current keyword to
     * the adapter.
     */
    private fun setData(products: List<SearchProductBean.ItemsBean>) {
        nsvMain.visibility = View.GONE
        mProductAdapter.setKeyWords(mKeyword)
        // The flag picks append or replace. It is set only by the load-more listener and cleared
        // here or when that request fails, so every other request replaces the list and resets the empty view.
        if (isLoadMore) {
            isLoadMore = false
            srlMain.finishLoadMore()
            mProductAdapter.data.addAll(products)
            // An appended page never shows the empty view, even when it adds no items.
            empty.visibility = View.GONE
        } else {
            mProductAdapter.data.clearAndAdd(products)
            empty.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clears the page, sort and every filter and turns all three tabs back to the default text
     * color; the keyword is kept.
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

    companion object {

        /**
         * Extra key shared by buildIntent and onCreate.
         */
        private const val INTENT_PARAM_KEY_WORDS = "keyWords"

        @JvmStatic
        fun buildIntent(context: Context, keyWords: String? = null) = Intent(context, MallSearchActivity::class.java).apply {
            if (keyWords != null) {
                putExtra(INTENT_PARAM_KEY_WORDS, keyWords)
            }
        }
    }

}
