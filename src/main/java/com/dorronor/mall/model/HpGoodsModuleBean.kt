package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home modules "qiang", "pintuan", "cut" and "tuijian": a titled product list in style middle, small or big. */
data class HpGoodsModuleBean(
    val title: TitleBean, val items: List<MallProduct>?, @SerializedName("default") val defaultX: String?,
    @SerializedName("new") val newX: NewBean, val button: String?
) {
    data class TitleBean(val style: String?, val photo: String?)
    data class NewBean(val style: String?, val color: String?)
}

typealias HpRushBuyBean = HpGoodsModuleBean
typealias HpGroupBuyBean = HpGoodsModuleBean
typealias HpBargainBean = HpGoodsModuleBean
typealias HpRecommendBean = HpGoodsModuleBean
