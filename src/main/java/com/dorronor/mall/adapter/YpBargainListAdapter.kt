/*
 * Shows BargainProductBean items in the plain product layout with activity prices.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.BargainProductBean
import com.dorronor.waimai.R

class YpBargainListAdapter : MallProductAdapter<BargainProductBean.ItemsBean>(R.layout.mall_item_product, true)
