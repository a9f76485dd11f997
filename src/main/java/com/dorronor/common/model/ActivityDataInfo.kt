/*
 * Answer model: popup items, each with texts, a button label and a link, plus the background
 * fields.
 */
package com.dorronor.common.model

/** client/waimai/popup/getPopupHuodong. */
data class ActivityDataInfo(val huodong: HuodongBean?) {
    data class HuodongBean(val items: List<ItemsBean>?, val background: String?, val background_color: String?)
    data class ItemsBean(val logo: String?, val title: String?, val subtitle: String?, val intro: String?, val btnlabel: String?, val link: String?)
}
