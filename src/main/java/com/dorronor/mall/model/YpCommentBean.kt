/*
 * YellowPageBean's comment module: title, shop id, and comments with photos.
 */
package com.dorronor.mall.model

data class YpCommentBean(val title: String, val shop_id: String, val items: List<ItemsBean>) {
    data class ItemsBean(val nickname: String?, val content: String?, val photos: List<String>?)
}
