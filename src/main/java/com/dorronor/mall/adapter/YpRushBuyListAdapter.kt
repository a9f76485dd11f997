/*
 * Shows RushBuyProductBean items in the plain product layout with activity prices.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.waimai.R

class YpRushBuyListAdapter : MallProductAdapter<RushBuyProductBean.ItemsBean>(R.layout.mall_item_product, true)
