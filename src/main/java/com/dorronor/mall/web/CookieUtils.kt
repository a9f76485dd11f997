package com.dorronor.mall.web

import android.webkit.CookieManager
import com.dorronor.common.utils.Api

/** Gives the web pages the session: the token as a cookie of the page's address (the route address by default). */
object CookieUtils {
    @JvmStatic
    fun synchronizedCookie(url: String?, cookie: String?) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        manager.setCookie(if (url.isNullOrEmpty()) Api.ROUTE_URL else url,
            if (cookie.isNullOrEmpty()) "TOKEN=" + Api.TOKEN else cookie)
        manager.flush()
    }
}
