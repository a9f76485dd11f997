package com.dorronor.mall.model

/** A page of mall goods (mall/product/index, and the home page's "product" list) with the filter's categories. */
data class GoodsBean(val items: List<ItemsBean>, val cate_items: List<MallCateBean.ItemsBean>?) {
    class ItemsBean : MallProduct()
}
