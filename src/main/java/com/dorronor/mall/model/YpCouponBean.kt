/*
 * YellowPageBean's coupon module: title, shop id, and coupons with amount, minimum and ltime.
 */
package com.dorronor.mall.model

data class YpCouponBean(val title: String, val shop_id: String, val items: List<ItemsBean>) {
    data class ItemsBean(val coupon_id: String?, val title: String?, val amount: String?, val min_amount: String?, val ltime: String?)
}
