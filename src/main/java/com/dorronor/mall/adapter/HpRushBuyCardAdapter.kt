/*
 * Gives HpProductAdapter the grid-cell product layout and the given color.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpRushBuyCardAdapter(color: String?) : HpProductAdapter(R.layout.mall_item_product_grid, color)
