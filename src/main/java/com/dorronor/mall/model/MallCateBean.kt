/*
 * Holds the mall category list, each entry an id and a title.
 */
package com.dorronor.mall.model

data class MallCateBean(val items: List<ItemsBean>) {
    data class ItemsBean(val cate_id: String, val title: String)
}
