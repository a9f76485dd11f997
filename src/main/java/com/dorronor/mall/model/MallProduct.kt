package com.dorronor.mall.model

/** A product row of the mall lists: search, activity lists and shop pages. */
open class MallProduct {
    val product_id: String? = null
    val title: String? = null
    val photo: String? = null
    val price: String? = null
    val huodong_price: String? = null
    val sales: String? = null
    val huodong_type: String? = null
}
