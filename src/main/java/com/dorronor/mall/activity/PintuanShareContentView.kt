/*
 * Builds the share card for a group-buy goods detail page. invoke inflates the share layout, fills
 * it from the bean's items and reads the owning activity's inActivity flag to choose which prices
 * to show. Because the class implements Function1<ViewGroup, View>, it can be passed where a
 * parent-to-view factory is expected, and the caller attaches the returned root.
 */
package com.dorronor.mall.activity

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.mall.model.GoodsDetailShareBean
import com.dorronor.waimai.R

import kotlinx.android.synthetic.main.mall_goods_dtail_share_layout.view.*

internal class PintuanShareContentView(private val shareData: GoodsDetailShareBean,
                              private val activity: PintuanGoodsDetailsActivity) : Function1<ViewGroup, View> {

    override fun invoke(parentView: ViewGroup): View {
        val data = shareData.items
        // attachToRoot is false, so the root gets layout params from parentView but stays detached
        // until the caller adds it.
        val root = LayoutInflater.from(activity)
                .inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
        Utils.LoadStrPicture(activity, data.photo, root.ivGoodsPic)
        root.ivQrCode.setImageBitmap(shareData.items.qrBitmap)
        root.tv_goods_name.text = data.title
        root.tv_shop_name.text = data.shop_title
        // When inActivity is true the card shows huodong_price, otherwise min_price; both are
        // passed through moneyFormat.
        root.tv_goods_price.text = moneyFormat(if (activity.inActivity) data.huodong_price else data.min_price)
        root.tv_original_price.setText(SpannableStringBuilder().append(moneyFormat(data.max_price), StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
        // The struck-through max_price is always set, but outside an activity it is hidden with
        // GONE, so it only appears beside the activity price.
        if (!activity.inActivity) {
            root.tv_original_price.visibility = View.GONE
        }
        // huodong_type "1", "2" and "3" each map to a tag string; any other value gives null and
        // no tag view is added.
        val mall_activity_tag = when (data.huodong_type) {
            "1" -> activity.getString(R.string.mall_抢购活动)
            "2" -> activity.getString(R.string.mall_砍价活动)
            "3" -> activity.getString(R.string.mall_拼团活动)
            else -> null
        }
        if (mall_activity_tag != null) {
            // The tag is created in code as 8sp white text on the tag shape and added to fl_title
            // at wrap-content size.
            val tv = TextView(activity)
            tv.text = mall_activity_tag
            tv.setTextColor(Color.WHITE)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            tv.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            root.fl_title.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The customer avatar and nickname are filled only when Api.TOKEN is non-empty; otherwise
        // those views keep the layout's defaults.
        if (!TextUtils.isEmpty(Api.TOKEN)) {
            Utils.LoadCircslPicture(activity, data.userinfo.face, root.ivCustomerPic)
            root.tv_customer_name.text = data.userinfo.nickname
        }
        return root
    }

}
