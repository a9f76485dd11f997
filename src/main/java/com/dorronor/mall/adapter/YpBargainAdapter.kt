/*
 * Shows MallProduct items in the plain product layout with activity prices.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.MallProduct
import com.dorronor.waimai.R

class YpBargainAdapter : MallProductAdapter<MallProduct>(R.layout.mall_item_product, true)
