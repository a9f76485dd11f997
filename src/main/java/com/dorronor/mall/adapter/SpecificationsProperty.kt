package com.dorronor.mall.adapter

/** One spec dimension (e.g. 规格) with its values; choosing one marks it selected. */
class SpecificationsProperty(val specificationsTitle: String?, val specifications: List<SpecificationsDetail>) {
    var selectedSpecifications: SpecificationsDetail? = null
        set(value) {
            field = value
            specifications.forEach { it.isSelected = it === value }
        }
}
