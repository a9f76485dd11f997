/*
 * Posts the "shopId" extra as shop_id to mall/shop/detail. On success, show sets the title and
 * appends one view per module that is present. A failed request is only logged, which leaves the
 * page without modules. The modules are added only once, in onCreate, so nothing clears llModules
 * first.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.YellowPageBean
import com.dorronor.mall.utils.YpModuleParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mall_yellow_page.*
import org.json.JSONObject

/** The shop's page (extra "shopId"): its name and the modules YpModuleParser draws. */
class YellowPageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_yellow_page)
        ivBack.setOnClickListener { finish() }
        HttpUtils.postWithObserver("mall/shop/detail", JSONObject().put("shop_id", intent.getStringExtra("shopId") ?: "").toString())
            .map { Gson().fromJson<BaseResponse<YellowPageBean>>(it, object : TypeToken<BaseResponse<YellowPageBean>>() {}.type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it.data) }, { Log.e("error", it.message ?: "") })
    }

    /**
     * The modules stack in a fixed order: coupon, comment, rush-buy, bargain, group-buy,
     * recommend. A null module adds nothing and leaves no gap.
     */
    private fun show(page: YellowPageBean) {
        tvTitle.text = page.title
        // llModules is handed to each parser as the parent for its view, then receives the view it
        // returns.
        val p = llModules
        page.coupon?.let { p.addView(YpModuleParser.parseCoupon(p, it)) }
        // Only the comment parser also takes the activity itself.
        page.comment?.let { p.addView(YpModuleParser.parseComment(this, p, it)) }
        page.qiang?.let { p.addView(YpModuleParser.parseRushBuy(p, it)) }
        page.cut?.let { p.addView(YpModuleParser.parseBargain(p, it)) }
        page.pintuan?.let { p.addView(YpModuleParser.parseGroupBuy(p, it)) }
        page.recommend?.let { p.addView(YpModuleParser.parseRecommend(p, it)) }
    }
}
