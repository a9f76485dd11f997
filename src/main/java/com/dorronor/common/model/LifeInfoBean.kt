package com.dorronor.common.model

/** A life listing (second-hand, topic, community, job, house). */
data class LifeInfoBean(val life_id: String?, val title: String?, val photo: String?, val price: String?, val content: String?, val views: String?, val link: String?)
