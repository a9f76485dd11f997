package com.dorronor.common.model

/** Home module "news": news tabs, each with its list (NewsGlobalLayoutListener). */
data class NewsComponent(val items: List<TabBean>?) {
    data class TabBean(val title: String?, val items: List<HpNewsRecommend.ItemsBean>?)
}
