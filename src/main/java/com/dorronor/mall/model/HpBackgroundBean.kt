package com.dorronor.mall.model

/** Home module "background": page colour (hex without '#') and image. */
data class HpBackgroundBean(val background_color: String?, val background: String?)
