/*
 * Binds HpProductAdapter to the grid-cell product layout, passing color along.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpRecommendCardAdapter(style: String?, color: String?, button: String?) : HpProductAdapter(R.layout.mall_item_product_grid, color)
