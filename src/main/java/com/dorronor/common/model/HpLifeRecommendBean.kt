package com.dorronor.common.model

import com.google.gson.annotations.SerializedName

/** Home module "lifetuijian": an ad image and life listings of one kind (lifefrom). */
data class HpLifeRecommendBean(val title: TitleBean?, val lifefrom: String?, @SerializedName("default") val defaultX: String, val items: List<LifeInfoBean>?) {
    data class TitleBean(val photo: String?, val advlink: String?)
}
