package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home module "shop": the shop list page; from "all" is the mall's, any other the takeaway's. */
data class HpShopBean(
    val from: String, val quick_filter: QuickFilterBean, val tablist: List<TabInfoBean>?, @SerializedName("default") val defaultX: String?
) {
    data class QuickFilterBean(val open: String?, val content: List<ContentBean>?) {
        data class ContentBean(val title: String?, val key: String, val `val`: String)
    }

    data class TabInfoBean(val cate_id: String?, val pei_filter: String?, val title: String)
}
