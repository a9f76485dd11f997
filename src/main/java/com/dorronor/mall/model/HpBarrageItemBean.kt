/*
 * Holds barrage entries, each with a photo, a title and a formatted time.
 */
package com.dorronor.mall.model

/** The orders client/index/getBarrage lists. */
data class HpBarrageItemBean(val items: List<ItemsBean>?) {
    data class ItemsBean(val photo: String?, val title: String?, val format_time: String?)
}
