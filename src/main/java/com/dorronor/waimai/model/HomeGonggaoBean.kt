package com.dorronor.waimai.model

/** Home module "gonggao": a notice line, shown when open is "1". */
data class HomeGonggaoBean(val open: String?, val gonggao: GonggaoBean?) {
    data class GonggaoBean(val title: String?, val link: String?)
}
