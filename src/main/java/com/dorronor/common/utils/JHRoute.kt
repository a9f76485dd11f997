package com.dorronor.common.utils

import android.content.Intent
import android.net.Uri
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.activity.ContainerActivity

/**
 * Opens the screen for a link: a native link (waimai://...) opens its screen with the link's query parameters as
 * extras (waimai://container?pageType=... goes through ContainerActivity.buildIntent), a web link opens in WebActivity.
 */
object JHRoute {
    private const val WEB = "com.dorronor.mall.activity.WebActivity"

    /** Link prefix -> activity class name; one entry per native screen. */
    private val screens = mapOf(
        "waimai://mall/shop" to "com.dorronor.mall.activity.MallShopHomeActivity",
        "waimai://mall/yellowpage" to "com.dorronor.mall.activity.YellowPageActivity",
        "waimai://mall/search" to "com.dorronor.mall.activity.MallSearchActivity",
        "waimai://live" to "com.dorronor.waimai.activity.LiveActivity",
        "waimai://container" to "com.dorronor.waimai.activity.ContainerActivity"
    )

    @JvmStatic
    fun isNativeLink(url: String): Boolean = screens.keys.any { url.startsWith(it) }

    /** A page of the app's own web host (Api.ROUTE_URL's): the web views with the JHAPP bridge load no other. */
    @JvmStatic
    fun isOwnPage(url: String): Boolean = Uri.parse(url).host == Uri.parse(Api.ROUTE_URL).host

    @JvmStatic
    fun route(link: String?) {
        if (link.isNullOrEmpty()) return
        val app = MyApplication.getInstance()
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val screen = screens.entries.firstOrNull { link.startsWith(it.key) }?.value
        if (screen == ContainerActivity::class.java.name) {
            val pageType = Uri.parse(link).getQueryParameter("pageType").orEmpty()
            app.startActivity(ContainerActivity.buildIntent(app, pageType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        if (screen != null) {
            val uri = Uri.parse(link)
            uri.queryParameterNames.forEach { intent.putExtra(it, uri.getQueryParameter(it)) }
            intent.setClassName(app, screen)
        } else if (link.startsWith("http")) {
            intent.setClassName(app, WEB).putExtra("url", link)
        } else return
        app.startActivity(intent)
    }
}
