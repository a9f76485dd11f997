package com.dorronor.mall.adapter

import com.dorronor.mall.model.MallProduct
import com.dorronor.waimai.R

/** The home goods list in one column. */
class HpGoodsListAdapter(hide: Boolean, style: String, color: String) : MallProductAdapter<MallProduct>(R.layout.mall_item_product)
