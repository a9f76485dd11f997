/*
 * A title banner with its link, and discounted products with price, old price and discount label,
 * all kept as strings.
 */
package com.dorronor.waimai.model

/** Home module "waimai_discount": discounted takeaway goods. */
data class MyDisCountGoodsBean(val title: TitleBean, val items: List<ItemsBean>?) {
    data class TitleBean(val banner: String?, val advlink: String?)
    data class ItemsBean(val shop_id: String?, val product_id: String?, val title: String?, val photo: String?, val price: String?, val oldprice: String?, val disclabel: String?)
}
