package com.dorronor.common.model

/** A row of the life list (life/life/items): the same fields as the recommended listings. */
typealias LifeItemBean = LifeInfoBean
