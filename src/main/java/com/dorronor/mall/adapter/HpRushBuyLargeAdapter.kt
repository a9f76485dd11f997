/*
 * Gives HpProductAdapter the large item layout and the given color.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpRushBuyLargeAdapter(color: String?) : HpProductAdapter(R.layout.mall_hpm_item_large, color)
