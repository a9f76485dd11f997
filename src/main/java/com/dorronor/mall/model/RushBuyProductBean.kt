/*
 * Wraps an items list whose ItemsBean adds nothing to MallProduct.
 */
package com.dorronor.mall.model

data class RushBuyProductBean(val items: List<ItemsBean>) {
    class ItemsBean : MallProduct()
}
