package com.dorronor.mall.model

/** A page of mall shops (mall/shop/items, and the home page's "mall" list) with the categories. */
data class ShopListBean(val items: List<ItemsBean>, val cate_items: List<MallCateBean.ItemsBean>?) {
    data class ItemsBean(val shop_id: String?, val title: String?, val logo: String?, val score: String?, val addr: String?, val juli_label: String?)
}
