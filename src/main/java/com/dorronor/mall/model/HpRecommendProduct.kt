/*
 * Parses the takeaway products module, in which each product carries its shop's title, delivery
 * label and freight fields; the key "default" maps to defaultX.
 */
package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home module "waimai_product": takeaway goods with their shop. */
data class HpRecommendProduct(@SerializedName("default") val defaultX: String, val items: List<RecommendProductBean>?) {
    data class RecommendProductBean(
        val shop: ShopBean, val shop_id: String?, val product_id: String?, val photo: String?, val title: String?,
        val sales: String?, val good: String?, val disclabel: String?, val quotalabel: String?, val price: String?,
        val oldprice: String?, val is_discount: String?, val huodong_id: String?
    )

    /**
     * peiType may be null, so its label needs a null check before use.
     */
    data class ShopBean(val title: String?, val peiType: PeiType?, val freight: String?, val is_reduce_pei: String?, val reduceEd_freight: String?)

    data class PeiType(val label: String?)
}
