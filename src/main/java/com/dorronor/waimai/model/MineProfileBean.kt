package com.dorronor.waimai.model

/** The user of the mine tab (client/member/info); also the new balance after a withdrawal. */
class MineProfileBean {
    var face: String? = null
    var nickname: String? = null
    var mobile: String? = null
    var money: String? = null
    var hongbao_count: String? = null
    var coupon_count: String? = null
    var gold: String? = null
    var jifen: String? = null
    var jifen_url: String? = null
    var allow_tixian: String = ""
    var hongbao_url: String? = null
    var coupon_url: String? = null
    var gold_link: String? = null
    var msg_new_count: String? = null
}
