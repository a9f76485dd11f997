/*
 * Holds a parsed list of group-buy product items, each a MallProduct.
 */
package com.dorronor.mall.model

data class GroupBuyProductBean(val items: List<ItemsBean>) {
    class ItemsBean : MallProduct()
}
