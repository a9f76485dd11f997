package com.dorronor.mall.model

/** mall/shop/detail: the shop and its page's modules (a module without items is left out). */
data class YellowPageBean(
    val title: String?,
    val coupon: YpCouponBean?,
    val comment: YpCommentBean?,
    val qiang: YpRushBuyBean?,
    val cut: YpBargainBean?,
    val pintuan: YpGroupBuyBean?,
    val recommend: YpRecommendBean?
)
