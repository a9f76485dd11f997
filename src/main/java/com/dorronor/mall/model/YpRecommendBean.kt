/*
 * YellowPageBean's recommend module: title, shop id and MallProduct items.
 */
package com.dorronor.mall.model

data class YpRecommendBean(val title: String, val shop_id: String, val items: List<MallProduct>)
