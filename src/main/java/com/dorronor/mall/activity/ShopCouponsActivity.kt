/*
 * Posts the "shopId" extra as shop_id to mall/shop/coupons and parses the reply with Gson into
 * BaseResponse<YpCouponBean>. The items are appended to the adapter on the main thread. A failure
 * is only logged, which leaves the list empty. The request is made once, in onCreate.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.YpCouponsAdapter
import com.dorronor.mall.model.YpCouponBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mall_shop_coupons.*
import org.json.JSONObject

/** All the coupons of the shop (extra "shopId"). */
class ShopCouponsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_shop_coupons)
        // The title is set in code, because the layout is shared.
        tvTitle.text = "店铺优惠券"
        ivBack.setOnClickListener { finish() }
        val adapter = YpCouponsAdapter()
        rvCoupons.layoutManager = LinearLayoutManager(this)
        rvCoupons.adapter = adapter
        // A missing "shopId" extra is sent as an empty shop_id. observeOn brings both callbacks
        // back to the main thread, where the adapter can be touched.
        HttpUtils.postWithObserver("mall/shop/coupons", JSONObject().put("shop_id", intent.getStringExtra("shopId") ?: "").toString())
            .map { Gson().fromJson<BaseResponse<YpCouponBean>>(it, object : TypeToken<BaseResponse<YpCouponBean>>() {}.type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.data.addAll(it.data.items) }, { Log.e("error", it.message ?: "") })
    }
}
