/*
 * Parses the activity module: a title image and content images with their links, a background
 * colour, and the JSON key "default" stored in defaultX.
 */
package com.dorronor.mall.model

import com.google.gson.annotations.SerializedName

/** Home module "activity": image blocks in style stA..stI. */
data class HpActivityBean(
    @SerializedName("default") val defaultX: String?, val title: TitleBean, val content: List<ContentBean>, val background_color: String?
) {
    data class TitleBean(val banner: String?, val advlink: String?)
    data class ContentBean(val banner: String?, val advlink: String?)
}
