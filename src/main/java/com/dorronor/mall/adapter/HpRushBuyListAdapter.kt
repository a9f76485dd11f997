/*
 * Gives HpProductAdapter the plain product layout and the given color.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpRushBuyListAdapter(color: String?) : HpProductAdapter(R.layout.mall_item_product, color)
