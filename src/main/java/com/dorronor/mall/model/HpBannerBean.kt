/*
 * Parses the banner module: images with links, banner_lunbo, a top-level advlink and a background
 * colour.
 */
package com.dorronor.mall.model

/** Home module "banner". */
data class HpBannerBean(
    val adminClass: String?, val content: List<ContentBean>, val banner_lunbo: String?, val advlink: String?, val background_color: String?
) {
    data class ContentBean(val banner: String?, val advlink: String?)
}
