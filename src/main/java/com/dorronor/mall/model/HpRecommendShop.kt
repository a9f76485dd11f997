package com.dorronor.mall.model

import com.dorronor.waimai.model.HomeShopItems
import com.google.gson.annotations.SerializedName

/** Home module "waimai_shop": recommended takeaway shops. */
data class HpRecommendShop(@SerializedName("default") val defaultX: String?, val items: List<HomeShopItems.ItemsBean>?, val youhui: String?)
