package com.dorronor.mall.model

/** Home module "keyword": hot search words. */
data class HpKeywordBean(val content: List<ContentBean>, val color: String?, val background_color: String?) {
    data class ContentBean(val keyword: String?)
}
