/*
 * Binds the home page's recommended-product rows in one of three layouts, chosen by the style
 * string given at construction. Each bind fills the shop details first and then the product
 * details. The shop details are the name, the delivery label and a delivery-price text whose form
 * depends on the freight fields. The product details are the picture, name, sales, likes, an
 * optional discount label, the current price and a struck-through old price. The picture, the name
 * and tv_get all open ShopActivity for the row's shop and product ids. Every layout must contain
 * each view id looked up here, and the layouts for "one" and "two" must also contain tv_discount.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity

/**
 * 商城-首页-推荐商品
 */
class HpRecommendProductAdapter(
    context: Context,
    private val style: String
) : BaseRvAdapter<HpRecommendProduct.RecommendProductBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        // "one" gives the top layout and "two" the bottom layout. Any other value, including an
        // unexpected one, falls through to the third layout.
        return if ("one" == style) {
            R.layout.list_item_recommend_goods_top_layout
        } else if ("two" == style) {
            R.layout.list_item_recommend_goods_bottom_layout
        } else {
            R.layout.recommend_goods_three
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        val shop = bean.shop
        bindShopInfo(holder, shop)
        bindProductInfo(holder, bean)

        // The three click listeners are set again on every bind, so a recycled holder opens the
        // product of its current row rather than the row it showed before.
        holder.getView<View>(R.id.iv_picture).setOnClickListener { _ ->
            context.startActivity(ShopActivity.buildSelectProductIntent(context,bean.shop_id,bean.product_id))
        }
        holder.getView<View>(R.id.tv_goods_name).setOnClickListener{
            context.startActivity(ShopActivity.buildSelectProductIntent(context,bean.shop_id,bean.product_id))
        }
        holder.getView<View>(R.id.tv_get).setOnClickListener{
            context.startActivity(ShopActivity.buildSelectProductIntent(context,bean.shop_id,bean.product_id))
        }

    }

    private fun bindShopInfo(holder: BaseViewHolder, shop: HpRecommendProduct.ShopBean) {
        val tvShopName = holder.getView(R.id.tv_shop_name) as TextView
        tvShopName.text = shop.title

        val tvDeliveryType = holder.getView(R.id.tv_delivery_type) as TextView
        tvDeliveryType.text = shop.peiType?.label
        val tvDeliveryPrice = holder.getView(com.ykuai.waimai.R.id.tv_delivery_price) as TextView

        val deliveryPrice: CharSequence
        // The branch order matters: a freight of exactly "0" wins even when is_reduce_pei is "1".
        // The checks are exact string matches, so a freight such as "0.00" goes on to the
        // formatted-price branches.
        deliveryPrice = if ("0" == shop.freight) { // 免费配送
            context.getString(R.string.免费配送)
        } else if ("1" == shop.is_reduce_pei) { // 有减免配送费
            val ed = NumberFormatUtils.getPriceFormat()
                .format(Utils.parseDouble(shop.reduceEd_freight))
            val freight = NumberFormatUtils.getPriceFormat().format(Utils.parseDouble(shop.freight))
            val spannable = SpannableStringBuilder(
                context.getString(R.string.delivery_price_format2, ed)
            )

            val strikethroughSpan = StrikethroughSpan() // 删除线
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#B3B3B3"))
            // index marks where the original freight starts. This keeps the colour span on the
            // appended freight only and off the reduced-price text before it.
            val index = spannable.length
            // Appending with a span ties the strikethrough to exactly the appended freight text.
            spannable.append(freight, strikethroughSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(foregroundColorSpan, index, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable
        } else { // 无减免配送费
            // This uses the same price format as the reduced branch, so both branches show freight
            // the same way.
            val freight = NumberFormatUtils.getPriceFormat().format(Utils.parseDouble(shop.freight))
            context.getString(R.string.delivery_price_format, freight)
        }
        tvDeliveryPrice.text = deliveryPrice

    }

    private fun bindProductInfo(
        holder: BaseViewHolder,
        product: HpRecommendProduct.RecommendProductBean
    ) {
        Utils.LoadRoundPicture(context, product.photo, holder.getView(R.id.iv_picture) as ImageView)
        val tvGoodsName = holder.getView(R.id.tv_goods_name) as TextView
        tvGoodsName.text = product.title

        val tvSaleNum = holder.getView(R.id.tv_sale_num) as TextView
        tvSaleNum.text = context.getString(R.string.已售2, product.sales)
        val tvGood = holder.getView(R.id.tv_good) as TextView
        tvGood.text = context.getString(R.string.赞, product.good)

        if ("one" == style || "two" == style) {
            val tvDiscount = holder.getView(R.id.tv_discount) as TextView
            // The label needs both disclabel and quotalabel to be non-empty. For example, "A" and
            // "B" give "A,B". If either is missing, the view becomes INVISIBLE, which keeps its
            // space in the layout, unlike GONE.
            if (TextUtils.isEmpty(product.disclabel) || TextUtils.isEmpty(product.quotalabel)) {
                tvDiscount.visibility = View.INVISIBLE
            } else {
                tvDiscount.visibility = View.VISIBLE
                tvDiscount.text = "${product.disclabel},${product.quotalabel}"
            }
        }

        val price = Utils.parseDouble(product.price)
        val priceStr = NumberFormatUtils.getPriceFormat().format(price)
        val spannableString = SpannableString(priceStr)
        // Only the first character of the formatted price gets the 14 size. The second argument,
        // true, makes that size dip. The rest of the text keeps the TextView's own size.
        spannableString.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvGoodsPrice = holder.getView(R.id.tv_goods_price) as TextView
        tvGoodsPrice.text = spannableString

        // The old price is always formatted and struck through, even when the view ends up hidden.
        // Visibility is decided only after the text is set.
        val oldPrice = Utils.parseDouble(product.oldprice)
        val oldPriceStr = NumberFormatUtils.getPriceFormat().format(oldPrice)
        val oldPriceSpannableString = SpannableString(oldPriceStr)
        oldPriceSpannableString.setSpan(
            StrikethroughSpan(), 0, oldPriceSpannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tvOldPrice = holder.getView(R.id.tv_old_price) as TextView
        tvOldPrice.text = oldPriceSpannableString
        // The old price shows when is_discount is "1" or huodong_id parses above zero. For
        // example, is_discount "0" with huodong_id "0" gives GONE, which frees the view's space.
        if ("1" == product.is_discount || Utils.parseInt(product.huodong_id) > 0) {
            tvOldPrice.visibility = View.VISIBLE
        } else {
            tvOldPrice.visibility = View.GONE
        }

    }


}
