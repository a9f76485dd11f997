/*
 * The cut module of YellowPageBean: a title and its MallProduct items.
 */
package com.dorronor.mall.model

data class YpBargainBean(val title: String, val items: List<MallProduct>)
