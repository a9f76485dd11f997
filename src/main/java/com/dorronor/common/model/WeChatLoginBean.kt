package com.dorronor.common.model

/** The WeChat profile an authorisation gives, sent to the WeChat login and bind APIs. */
class WeChatLoginBean {
    var openid: String? = null
    var unionid: String? = null
    var name: String? = null
    var imageUrl: String? = null
}
