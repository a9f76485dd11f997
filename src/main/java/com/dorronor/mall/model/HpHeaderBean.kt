package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home module "header": the search box type, its colours (hex without '#'), icons and weather. */
data class HpHeaderBean(
    @SerializedName("default") val defaultX: String?, val background_color: String?, val color: String?,
    val arrowd: String?, val location: String?, val so_title: String?, val so: String?, val weather: WeatherBean
) {
    data class WeatherBean(val icon: String?, val temperature: String?, val title: String?, val indicator: String?)
}
