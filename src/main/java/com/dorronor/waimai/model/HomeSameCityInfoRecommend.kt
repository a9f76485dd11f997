package com.dorronor.waimai.model

/** The retired "same city" home module (HpModuleParser.parserSameCityTuijian). */
data class HomeSameCityInfoRecommend(val title: TitleBean) {
    data class TitleBean(val style: String?, val photo: String?, val advlink: String?)
}
