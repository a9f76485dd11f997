package com.dorronor.common.model

/** client/waimai/index/getTjHongbao. */
data class HongbaoData(val hongBao: ShopHongBao?)
