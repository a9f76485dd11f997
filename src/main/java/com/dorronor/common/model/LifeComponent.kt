package com.dorronor.common.model

/** Home module "lifelist": the life list (LifeComponentManager). */
data class LifeComponent(val lifefrom: String?, val comment: String, val life_title: String?, val items: List<LifeItemBean>?)
