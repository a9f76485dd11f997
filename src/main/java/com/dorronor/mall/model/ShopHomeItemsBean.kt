/*
 * Holds a single items list of MallProduct, with no nested item type.
 */
package com.dorronor.mall.model

data class ShopHomeItemsBean(val items: List<MallProduct>)
