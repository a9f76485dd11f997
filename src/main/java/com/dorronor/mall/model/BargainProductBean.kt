/*
 * Holds a parsed list of bargain product items, each a MallProduct.
 */
package com.dorronor.mall.model

data class BargainProductBean(val items: List<ItemsBean>) {
    class ItemsBean : MallProduct()
}
