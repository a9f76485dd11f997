/*
 * Shows GroupBuyProductBean items in the plain product layout with activity prices.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.waimai.R

class YpGroupBuyListAdapter : MallProductAdapter<GroupBuyProductBean.ItemsBean>(R.layout.mall_item_product, true)
