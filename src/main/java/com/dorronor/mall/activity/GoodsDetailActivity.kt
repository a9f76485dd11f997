/*
 * onCreate posts the "productId" extra as product_id. An error code or a missing body shows the
 * server message as a toast; otherwise show(d) fills the page. show stores the detail, decides
 * whether the activity pricing applies, and builds the spec adapter that buy later reads. So buy
 * works only after a successful show. Subclasses override shareContent to enable sharing, and they
 * override show, calling super first, to add views.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.adapter.SpecificationsAdapter
import com.dorronor.mall.adapter.SpecificationsDetail
import com.dorronor.mall.adapter.SpecificationsProperty
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.model.GoodsDetailShareBean
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.mall_activity_goods_detail.*
import org.json.JSONObject

/**
 * The product page of extra "productId" (mall/product/detail): photo, title, prices, the activity's end, the specs
 * and the count, share (when the page has a card) and buy.
 */
abstract class GoodsDetailActivity : AppCompatActivity() {
    /** Whether the product's activity is running: its price and its purchase limit apply. */
    var inActivity = false
    /**
     * Assigned only in show; reading it before the detail request succeeds throws an
     * uninitialized-property error.
     */
    protected lateinit var detail: GoodsDetailShareBean.Items
    /**
     * Built in show and read by buy for the chosen stock and the count, so buy must not run
     * earlier.
     */
    private lateinit var specs: SpecificationsAdapter
    /**
     * Int.MAX_VALUE stands for "no cap"; show replaces it with the product's positive limit.
     */
    private var limit = Int.MAX_VALUE

    /** The product's share card, or null when the page has none. */
    protected open fun shareContent(share: GoodsDetailShareBean): ((ViewGroup) -> View)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_activity_goods_detail)
        ivBack.setOnClickListener { finish() }
        HttpUtils.postUrlWithBaseResponse(this, "mall/product/detail", JSONObject().put("product_id", intent.getStringExtra("productId")).toString(),
            true, object : OnRequestSuccess<BaseResponse<GoodsDetailShareBean.Items>>() {
                override fun onSuccess(url: String?, data: BaseResponse<GoodsDetailShareBean.Items>?) {
                    val d = data?.data
                    // A response counts only with error 0 and a non-null body; anything else,
                    // including a null response, ends in a toast and leaves the page empty.
                    if (data?.error != 0 || d == null) ToastUtil.show(data?.message) else show(d)
                }
            })
    }

    protected open fun show(d: GoodsDetailShareBean.Items) {
        detail = d
        // end_time is in seconds and is scaled to milliseconds before it is compared. For example,
        // huodong_type "1" with end_time "100" becomes 100000 ms, which is already past, so
        // inActivity is false. huodong_type "0" is never in an activity.
        inActivity = d.huodong_type != "0" && d.end_time.toLongValue() * 1000 > System.currentTimeMillis()
        Utils.LoadStrPicture(this, d.photo, ivGoodsPic)
        tvGoodsTitle.text = d.title
        // The big price is huodong_price during a running activity, and min_price otherwise.
        tvGoodsPrice.text = moneyFormat(if (inActivity) d.huodong_price else d.min_price)
        // max_price is drawn struck through across its whole formatted text as the old price.
        tvOldPrice.text = SpannableString(moneyFormat(d.max_price)).apply { setSpan(StrikethroughSpan(), 0, length, 0) }
        cvCountdown.visibility = if (inActivity) View.VISIBLE else View.GONE
        // The deadline is set even when the countdown is hidden, using the same
        // seconds-to-milliseconds scaling.
        cvCountdown.setDeadline(d.end_time.toLongValue() * 1000)
        // For example, a limit of "3" stays 3, while 0 or less becomes Int.MAX_VALUE, meaning
        // unlimited.
        limit = d.limit.toIntValue().takeIf { it > 0 } ?: Int.MAX_VALUE
        specs = SpecificationsAdapter(this, limit, inActivity)
        val stocks = d.stocks.orEmpty()
        // With no stock entries, one StockInfoBean carrying the product's total stock is
        // preselected, so buy works without a choice.
        if (stocks.isEmpty()) specs.selectSpec = StockInfoBean().apply { stock = d.stock } else {
            // Each stock entry becomes an option in stocks' order, flagged by whether its stock is
            // above 0.
            val property = SpecificationsProperty(getString(R.string.mall_规格), stocks.map { SpecificationsDetail(it.stock_name, it.stock.toIntValue() > 0) })
            specs.data.add(property)
            // The chosen option's index in the options list picks the matching entry of stocks,
            // because the options were mapped from stocks in the same order. An incomplete choice
            // clears selectSpec, so buy then asks for a spec.
            specs.onSelectListener = { all -> specs.selectSpec = if (all) stocks[property.specifications.indexOf(property.selectedSpecifications)] else null }
        }
        rvSpecs.layoutManager = LinearLayoutManager(this)
        rvSpecs.adapter = specs
        tvBuy.setOnClickListener { buy(null) }
        // shareContent is called here only to test for null; a fresh card is built again on each
        // tap.
        tvShare.visibility = if (shareContent(GoodsDetailShareBean(d)) == null) View.GONE else View.VISIBLE
        tvShare.setOnClickListener {
            // The 400×400 QR code of share_link is stored on d before GoodsDetailShareBean(d) is
            // built for the card.
            d.qrBitmap = CodeUtils.createImage(d.share_link, 400, 400, null)
            // The button is visible only when shareContent gave a card for this product.
            ActivityDetailDialog(this, shareContent(GoodsDetailShareBean(d))!!,
                ShareItem().apply { title = d.title; url = d.share_link; logo = d.photo }).show()
        }
    }

    /** Orders the chosen stock and count; groupId joins a group-buy team. */
    protected fun buy(groupId: String?) {
        // With no stock chosen, buy shows the tip and starts nothing.
        val stock = specs.selectSpec ?: return ToastUtil.show(R.string.mall_select_spe_tip)
        // The purchase limit reaches the order page only while the activity runs; otherwise the
        // count is uncapped.
        startActivity(OrderSubmitActivity.buildIntent(this, detail.product_id, stock.stock_id, specs.buyCount, groupId = groupId,
            limitCount = if (inActivity) limit else Int.MAX_VALUE))
    }
}
