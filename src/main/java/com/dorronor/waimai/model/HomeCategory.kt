package com.dorronor.waimai.model

/** The takeaway shop categories (client/waimai/cate/index). */
data class HomeCategory(val items: List<ItemsBean>?) {
    data class ItemsBean(val cate_id: String, val title: String)
}
