package com.dorronor.mall.adapter

/** One value of a spec dimension. */
class SpecificationsDetail(val specificationsName: String?, val isSpecificationsEnable: Boolean) {
    var isSelected = false
}
