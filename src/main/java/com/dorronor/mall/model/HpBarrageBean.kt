package com.dorronor.mall.model

/** Home module "barrage": the order barrage, with the buyer's photo when show_face is "1". */
data class HpBarrageBean(val show_face: String?)
