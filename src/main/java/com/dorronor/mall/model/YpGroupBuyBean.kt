/*
 * YellowPageBean's pintuan module: a title and its MallProduct items.
 */
package com.dorronor.mall.model

data class YpGroupBuyBean(val title: String, val items: List<MallProduct>)
