package com.dorronor.common.model

/** Home module "newstuijian": news titles in a marquee. */
data class HpNewsRecommend(val advlink: String?, val title: TitleBean, val items: List<ItemsBean>?) {
    data class TitleBean(val photo: String?)
    data class ItemsBean(val title: String?, val link: String?)
}
