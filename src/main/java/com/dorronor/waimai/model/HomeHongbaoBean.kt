package com.dorronor.waimai.model

/** Home module "fixbox": the floating red-packet image, shown when open is "1". */
data class HomeHongbaoBean(val open: String?, val content: List<ContentBean>) {
    data class ContentBean(val banner: String?, val advlink: String?)
}
