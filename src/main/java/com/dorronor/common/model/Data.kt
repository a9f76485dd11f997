package com.dorronor.common.model

/** The logged-in user the login APIs answer with; stored whole in Hawk "user". */
class Data {
    var token: String? = null
    var wxtype: String? = null
    var mobile: String? = null
}
