/*
 * Builds a share card for the item in pintuanDetailInfoBean. invoke inflates a layout against the
 * given parent and fills in the picture, title, activity price and struck-through max price. It
 * then draws a QR code from the share link and adds a tag chip. When userinfo is present, it also
 * shows that user's avatar and nickname.
 */
package com.dorronor.common.fragment

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorronor.common.utils.Api
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.waimai.R
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.ykuai.waimai.R as YkuaiR
import com.zhy.view.flowlayout.FlowLayout

/**
 * Implements (ViewGroup) -> View, so callers can call the instance like a function; the fragment
 * must be attached, because every context!! throws otherwise.
 */
internal class PintuanInfoContentViewFunction(private val pintuanDetailInfoBean: PintuanDetailInfoBean, private val fragment: CommonOrderListFragment) : (ViewGroup) -> View {
    override fun invoke(parent: ViewGroup): View {
        val datas = pintuanDetailInfoBean.items
        // attachToRoot is false, so the parent only supplies layout params and the caller decides
        // where the returned view goes; datas!! on the next line throws if items is null.
        val view = LayoutInflater.from(fragment.context!!).inflate(R.layout.mall_goods_dtail_share_layout, parent, false)
        Utils.LoadStrPicture(fragment.context!!, datas!!.photo, view.findViewById(YkuaiR.id.ivGoodsPic))
        view.findViewById<TextView>(R.id.tv_goods_name).text = datas.title
        view.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_goods_price).text = datas.huodong_price.moneyFormat()
        view.findViewById<TextView>(R.id.tv_original_price).text = SpannableStringBuilder().apply {
            // EXCLUSIVE_EXCLUSIVE keeps the strikethrough from spreading to text later inserted at
            // either edge of the price.
            append(datas.max_price.moneyFormat(), StrikethroughSpan(), SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        var qr_code_string = datas.share_link
        // Without a share link no QR code is drawn and the ImageView keeps whatever the layout
        // gives it.
        if (qr_code_string != null) {
            // Relative share links are resolved against the route URL
            if (qr_code_string.startsWith("http").not()) {
                var baseurl = Api.ROUTE_URL
                // Drops one slash so the join does not double it, e.g. base "x/" with link "/p"
                // becomes "x/p".
                if (baseurl.endsWith("/") && qr_code_string.startsWith("/")) {
                    baseurl = baseurl.substring(0, baseurl.length - 1)
                }
                qr_code_string = "$baseurl$qr_code_string"
            }
            // Encodes the final link as a 400 by 400 pixel bitmap with no center logo.
            val qr_code_bitmap = CodeUtils.createImage(qr_code_string, 400, 400, null)
            view.findViewById<ImageView>(YkuaiR.id.ivQrCode).setImageBitmap(qr_code_bitmap)
        }
        val tag = fragment.getString(R.string.mall_拼团活动)
        // White 8sp text on the tag background, wrapping its content.
        view.findViewById<FlowLayout>(YkuaiR.id.fl_title).addView(TextView(fragment.context!!).apply {
            text = tag
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
        }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // apply runs only for non-null userinfo; otherwise the customer picture and name stay as
        // inflated.
        datas.userinfo?.apply {

            Utils.LoadCircslPicture(fragment.context!!, face, view.findViewById(R.id.ivCustomerPic))
            view.findViewById<TextView>(R.id.tv_customer_name).text = nickname

        }
        return view
    }
}
