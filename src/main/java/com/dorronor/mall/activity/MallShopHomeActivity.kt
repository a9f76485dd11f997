/*
 * Loads the shop's products page by page into a two-column grid. mPage is shared by the load-more
 * listener and requestProducts: the listener advances it before each request, and a failure rolls
 * it back. Pull-to-refresh is off, so the list only grows by appending. A missing "shopId" extra
 * is sent as an empty shop_id.
 */
package com.dorronor.mall.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.ShopHomeItemsAdapter
import com.dorronor.mall.model.ShopHomeItemsBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mall_shop_home.*
import org.json.JSONObject

/** The shop's home (extra "shopId"): its products by page, and the search inside the shop. */
class MallShopHomeActivity : AppCompatActivity() {
    private val adapter = ShopHomeItemsAdapter()
    /**
     * The page the next request asks for, starting at 1; it is changed only on the main thread.
     */
    private var mPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_shop_home)
        val shopId = intent.getStringExtra("shopId") ?: ""
        ivBack.setOnClickListener { finish() }
        tvSearch.setOnClickListener {
            startActivity(Intent(this, MallShopInsideSearchActivity::class.java).putExtra("shopId", shopId))
        }
        rvProducts.layoutManager = GridLayoutManager(this, 2)
        rvProducts.adapter = adapter
        srlMain.setEnableRefresh(false)
        // The page is advanced before the request, so the request below reads the new number.
        srlMain.setOnLoadMoreListener {
            mPage++
            requestProducts(shopId)
        }
        requestProducts(shopId)
    }

    private fun requestProducts(shopId: String) {
        // keyword stays empty here; searching opens MallShopInsideSearchActivity instead.
        val data = JSONObject().put("keyword", "").put("shop_id", shopId).put("page", mPage)
        HttpUtils.postWithObserver("mall/shop/product_items", data.toString())
            .map { Gson().fromJson<BaseResponse<ShopHomeItemsBean>>(it, object : TypeToken<BaseResponse<ShopHomeItemsBean>>() {}.type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                srlMain.finishLoadMore()
                // Each page's items are appended after the earlier ones, in server order.
                adapter.data.addAll(it.data.items)
            }, {
                // A failed page ends the footer and is asked for again by the next load-more.
                Log.e("error", it.message ?: "")
                // For example, if page 3 fails, mPage returns to 2, so the next load-more asks for
                // 3 again; a failure on page 1 leaves it at 1.
                if (mPage > 1) mPage--
                srlMain.finishLoadMore()
            })
    }
}
