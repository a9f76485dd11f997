/*
 * Holds one items list; its ItemsBean is a MallProduct with no additions.
 */
package com.dorronor.mall.model

data class SearchProductBean(val items: List<ItemsBean>) {
    class ItemsBean : MallProduct()
}
