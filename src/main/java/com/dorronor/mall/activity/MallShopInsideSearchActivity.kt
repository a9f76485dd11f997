/*
 * Searches products inside one shop by keyword and shows them in a two-column grid that pages in
 * more results on load-more. The search button resets to page 1 and calls requestSearchList. The
 * load-more listener raises mPage and sets isLoadMore before calling the same method, so the
 * response callback knows whether to append or replace. mPage, mKeyword and isLoadMore are shared
 * by the click handler, the load-more listener, the text watcher and both response callbacks. Each
 * request is held in a CompositeDisposable that is disposed in onDestroy.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.ShopHomeItemsBean
import com.dorronor.mall.adapter.ShopHomeItemsAdapter
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mall_inside_search.*

import org.json.JSONObject

/**
商家店内搜索
 *
 */
class MallShopInsideSearchActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Decides whether the next response is appended to the list (true) or replaces it (false); it
     * is cleared once an appended page arrives or fails.
     */
    private lateinit var itemsAdapter: ShopHomeItemsAdapter
    private var isLoadMore = false
    /**
     * Page sent with each request. It is set to 1 on every search tap and whenever the field is
     * emptied, raised before each load-more, and lowered again if that page fails.
     */
    private var mPage: Int = 1
    /**
     * Captured only when search is tapped, so load-more pages keep using it even if the field text
     * has changed since.
     */
    private var mKeyword = ""
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_inside_search)
        ivBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        srlMain.setEnableRefresh(false)
        srlMain.setOnLoadMoreListener {
            // Raised before the request so the next page is sent; the error callback takes it back
            // down by one.
            ++mPage
            isLoadMore = true
            requestSearchList()
        }
        itemsAdapter = ShopHomeItemsAdapter()
        rvProducts.adapter = itemsAdapter
        rvProducts.itemAnimator = DefaultItemAnimator()
        rvProducts.layoutManager = GridLayoutManager(this, 2)
        // Emptying the search field resets paging to page 1, clears the adapter's data list and
        // turns loading more off until the next search.
        RxTextView.textChanges(etSearch)
                .map {
                    it.isEmpty()
                }
                .subscribe {
                    if (it) {
                        mPage = 1
                        itemsAdapter.data.clear()
                        srlMain.setEnableLoadMore(false)
                    }
                }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSearch -> {
                // The page resets before the empty check, so an empty keyword still leaves paging
                // at page 1 and only shows the toast.
                mPage = 1
                mKeyword = etSearch.text.toString()
                if (mKeyword.isEmpty()) {
                    Toast.makeText(this, "搜索词不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Load-more is enabled only after a non-empty keyword is accepted; the text
                // watcher turns it off again when the field is emptied.
                srlMain.setEnableLoadMore(true)
                requestSearchList()
            }
        }
    }

    private fun requestSearchList() {
        val data = JSONObject()
        data.put("keyword", mKeyword)
        // Empty string when the activity was started without a shopId extra.
        data.put("shop_id", getShopId())
        data.put("page", mPage)
        disposables.add(HttpUtils.postWithObserver("mall/shop/product_items", data.toString())
                // parse the response JSON
                .map(object : Function<String, BaseResponse<ShopHomeItemsBean>> {
                    override fun apply(json: String): BaseResponse<ShopHomeItemsBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<ShopHomeItemsBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (isLoadMore) {
                        srlMain.finishLoadMore()
                        itemsAdapter.data.addAll(it.data.items)
                        isLoadMore = false
                    } else {
                        // A fresh search or page-1 result replaces the whole list instead of
                        // adding to it.
                        itemsAdapter.data.clearAndAdd(it.data.items)
                    }
                }, {
                    Log.e("error", it.message ?: "")
                    // A failed page appends nothing: stop the footer and step back to the last page shown.
                    if (isLoadMore) {
                        isLoadMore = false
                        mPage--
                        srlMain.finishLoadMore()
                    }
                }))
    }

    override fun onDestroy() {
        // Disposing cancels pending requests so their callbacks cannot touch views after the
        // activity is gone.
        disposables.dispose()
        super.onDestroy()
    }

    private fun getShopId():String{
        return intent.getStringExtra("shopId")?:""
    }
}
