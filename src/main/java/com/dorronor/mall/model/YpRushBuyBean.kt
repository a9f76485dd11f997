/*
 * YellowPageBean's qiang module: a title and its MallProduct items.
 */
package com.dorronor.mall.model

data class YpRushBuyBean(val title: String, val items: List<MallProduct>)
