package com.dorronor.common.model

/** An order summary of client/order/index. */
data class CommonOrderItemBean(
    val order_id: String, val shop_logo: String?, val shop_title: String?, val msg: String?,
    val product_title: String?, val amount: String?, val money: String?, val dateline: String?,
    val from: String?, val huodong_type: String?
)
