/*
 * Shows MallProduct items in the card product layout with their plain price.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.MallProduct
import com.dorronor.waimai.R

class YpRecommendAdapter : MallProductAdapter<MallProduct>(R.layout.mall_item_product_card)
