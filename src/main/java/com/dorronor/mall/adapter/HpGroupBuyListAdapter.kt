/*
 * One-column HpProductAdapter row, priced in the module's colour.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpGroupBuyListAdapter(color: String?) : HpProductAdapter(R.layout.mall_item_product, color)
