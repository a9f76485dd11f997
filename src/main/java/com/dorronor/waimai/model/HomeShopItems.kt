package com.dorronor.waimai.model

/** A page of takeaway shops (client/waimai/shop/shoplist, and the home page's "waimai" list). */
data class HomeShopItems(val items: List<ItemsBean>?) {
    data class ItemsBean(
        val shop_id: String?, val title: String?, val logo: String?, val score: String?, val sales: String?,
        val min_amount: String?, val freight: String?, val pei_time: String?, val juli_label: String?, val huodong: List<Huodong>?
    )

    data class Huodong(val title: String?)
}
