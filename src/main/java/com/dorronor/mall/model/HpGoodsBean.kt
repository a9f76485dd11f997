package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home module "product": the goods list page ("one" or "two" columns). */
data class HpGoodsBean(
    @SerializedName("default") val defaultX: String?, @SerializedName("new") val newX: HpGoodsModuleBean.NewBean, val button: String?
)
