package com.dorronor.waimai.model

/** The mine tab's function layout (client/app/info): groups of entries, sign-in and gold switches. */
class MineFunctionBean {
    var customModule: List<List<Functions>> = emptyList()
    var have_signin: String? = null
    var signin_link: String? = null
    var have_gold: String? = null

    class Functions {
        var photo: String = ""
        var title: String = ""
        var intro: String? = null
        var type: String? = null
        var phone: String? = null
        var link: String? = null
    }
}
