/*
 * Tests the two web screens, WebActivity and WebViewActivity, through Robolectric's WebView
 * shadow: the URL last loaded, the JHAPP object registered as a JavaScript interface, and the view
 * and chrome clients. A page's calls are made by calling NativeInvokeMethod on that object
 * directly, and a tapped link by calling shouldOverrideUrlLoading. Payment and order tests first
 * set up a user and an order on SERVER (bargainOrder), then read the balance and pay status back
 * from it, so both the page and the server's state are checked.
 */
package com.dorronor.mall.web

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.dialog.ShareDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class WebTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val Activity.wv get() = findViewById<WebView>(R.id.wvWeb)
    /**
     * The last URL given to loadUrl, which these tests check in place of a rendered page.
     */
    private val Activity.url get() = shadowOf(wv).lastLoadedUrl
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun web(url: String) = Robolectric.buildActivity(WebActivity::class.java, WebActivity.buildIntentWithoutFlag(app, url)).setup().get()
    private fun newWeb(url: String) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.URL, url)).setup().get()

    /** What the page does: JHAPP.NativeInvokeMethod(name, json). */
    private fun Activity.js(name: String, params: String? = null) {
        (shadowOf(wv).getJavascriptInterface("JHAPP") as BasicJSInterface).NativeInvokeMethod(name, params)
        // Runs what the bridge posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next started intent off the queue, so a second call gives the one after
     * it.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Sent in the app's form, with API, TOKEN and data, using whatever Api.TOKEN holds at the
     * time.
     */
    private fun post(api: String, data: String) = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())

    /** Logs a new user in and gives it a bargain order (product 4, picked up): its id. */
    private fun bargainOrder(phone: String): String {
        post("magic/sendsms", """{"mobile":"$phone"}""")
        // The SMS code the server recorded for this phone logs the user in, and the token kept in
        // Api.TOKEN makes later posts and the pages act as that user.
        Api.TOKEN = post("client/passport/login", """{"mobile":"$phone","sms_code":"${StubServer.lastCode(phone)}"}""")
            .getJSONObject("data").getString("token")
        return post("mall/order/create", """{"product_id":"4","number":1,"pei_type":2}""").getJSONObject("data").getString("order_id")
    }

    @Test
    fun pagesLoadUnderTheRouteAddressWithTheToken() {
        Api.TOKEN = "tok1"
        // A path resolves against the server URL with or without a leading slash, and the token
        // reaches the page as a TOKEN cookie.
        assertEquals(SERVER.url() + "web/coupon", web("/web/coupon").url)
        assertEquals(SERVER.url() + "web/hongbao", newWeb("web/hongbao").url)
        assertTrue(CookieManager.getInstance().getCookie(SERVER.url() + "web/coupon").contains("TOKEN=tok1"))
    }

    /** The page follows a link. */
    private fun Activity.open(u: String) = shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun linksRoute() {
        val act = web("web/a")
        act.open("waimai://mall/yellowpage?shopId=11")
        val yp = shadowOf(app).nextStartedActivity
        assertEquals("com.dorronor.mall.activity.YellowPageActivity" to "11", yp.component!!.className to yp.getStringExtra("shopId"))
        // A link on the server's own site loads in the same web view.
        act.open(SERVER.url() + "web/b")
        assertEquals(SERVER.url() + "web/b", act.url)
        act.open("tel:4000000000")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun otherSitesOpenOutsideTheBridgeAndGetNoLocation() {
        for (act in listOf(web("web/a"), newWeb("web/a"))) {
            act.open("https://other.example/p")
            // A link to another site leaves as an intent carrying that URL; the bridge's load call
            // does the same, and the page stays on web/a.
            assertEquals("https://other.example/p", act.started().dataString)
            act.js("appNativeLoadLinkUrl", "https://other.example/q")
            assertEquals("https://other.example/q" to SERVER.url() + "web/a", act.started().dataString to act.url)
            val granted = mutableListOf<Boolean>()
            for (origin in listOf("https://other.example/", SERVER.url()))
                // Location is granted to the server's origin only; the callback records each allow
                // flag in the order the origins were asked.
                shadowOf(act.wv).webChromeClient.onGeolocationPermissionsShowPrompt(origin) { _, allow, _ -> granted += allow }
            assertEquals(listOf(false, true), granted)
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, act.wv.settings.mixedContentMode)
        }
    }

    @Test
    fun bridgeOpensNativeScreens() {
        val act = web("web/a")
        // Bridge names map to native work: setting the title, opening the shop home with shop_id
        // passed as shopId, a product screen, and the login screen.
        act.js("appNativeSetTitle", "商城")
        assertEquals("商城", act.text(R.id.tvTitle))
        act.js("appNativePushToShopHomePage", """{"shop_id":"12"}""")
        assertEquals("12", act.started().getStringExtra("shopId"))
        act.js("appNativePushToProductDetail", """{"true_type":"3","product_id":"3"}""")
        assertEquals("com.dorronor.mall.activity.PintuanGoodsDetailsActivity", act.started().component!!.className)
        act.js("appNativeLoginApp")
        val login = act.started()
        assertEquals("com.dorronor.common.activity.Login2Activity", login.component!!.className)
        // After the login screen answers RESULT_OK, the last loaded URL is web/a, the page the
        // test opened, and not web/c, which was asked for in between.
        act.js("appNativeLoadLinkUrl", SERVER.url() + "web/c")
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, null)
        assertEquals(SERVER.url() + "web/a", act.url)
    }

    /** Opens the page's cashier for an order and taps a way to pay; its result goes back to the page: the cashier and its choice. */
    private fun Activity.payInCashier(id: String, amount: String, row: Int): Pair<Activity, Dialog> {
        // rebackurl is the page that loads once the order is paid.
        js("appNativePayOrderWithInfo", """{"amount":"$amount","order_id":"$id","rebackurl":"${SERVER.url()}web/paid"}""")
        val intent = started()
        // The intent the bridge started is run as the cashier activity, as the system would run
        // it.
        val pay = Robolectric.buildActivity(ToPayNewActivity::class.java, intent).setup().get()
        assertEquals("订单 $id\n应付 ¥$amount", pay.text(R.id.tv_pay_info))
        // The PaymentDialog may appear later, so the test waits for it.
        waitFor { ShadowDialog.getLatestDialog() is PaymentDialog }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(row).performClick()
        // Paying either finishes the cashier or leaves it open with a toast.
        waitFor { pay.isFinishing || toast() != null }
        // Robolectric does not pass the result back by itself, so the cashier's result code and
        // intent are handed to the web screen here.
        if (pay.isFinishing) shadowOf(this).receiveResult(intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        return pay to dialog
    }

    private fun money() = post("client/member/info", "{}").getJSONObject("data").getString("money").toBigDecimal()
    private fun paid(id: String) = post("client/order/index", """{"page":1}""").getJSONObject("data").getJSONArray("items")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("order_id") == id }.getString("pay_status") }

    @Test
    fun cashierPaysFromTheBalanceAndReturnsToTheBackUrl() {
        val id = bargainOrder("13800000001")
        val before = money()
        val act = newWeb("web/a")
        act.payInCashier(id, "19.90", R.id.tv_balance)
        assertEquals(SERVER.url() + "web/paid", act.url)
        // The order shows pay_status 1 and the balance is exactly 19.90 lower, compared as
        // BigDecimal so that no rounding enters.
        assertEquals("1" to before - "19.90".toBigDecimal(), paid(id) to money())
    }

    @Test
    fun cashierWithTooSmallBalanceAndAlipayStaysUnpaid() {
        val id = bargainOrder("13900000603")
        val act = newWeb("web/a")
        val (pay, dialog) = act.payInCashier(id, "19.90", R.id.tv_alipay)
        assertFalse(dialog.findViewById<View>(R.id.tv_balance).isEnabled)
        // Alipay does not complete here: a toast appears and the cashier stays open.
        assertEquals("支付未完成" to false, toast() to pay.isFinishing)
        // The order stays unpaid with pay_status 0, and the page does not move.
        assertEquals("0" to SERVER.url() + "web/a", paid(id) to act.url)
    }

    @Test
    fun payByCodeLoadsTheResultPageOnlyWhenPaid() {
        val id = bargainOrder("13800000001")
        val act = web("web/a")
        // Paying by alipay does not complete, so the page stays; paying from the balance then
        // loads the order page for that id.
        act.js("appNativePayByCode", """{"order_id":"$id","code":"alipay"}""")
        waitFor { toast() == "支付未完成" }
        assertEquals(SERVER.url() + "web/a", act.url)
        act.js("appNativePayByCode", """{"order_id":"$id","code":"money"}""")
        waitFor { act.url == SERVER.url() + "web/order?order_id=$id" }
        // An unknown order id ends in a toast.
        act.js("appNativePayByCode", """{"order_id":"nope","code":"alipay"}""")
        waitFor { toast() == "订单不存在" }
    }

    @Test
    fun orderOperations() {
        val id = bargainOrder("13900000602")
        val act = newWeb("web/a")
        // show_code opens a pick-code dialog that shows the given pick_code.
        act.js("mallOrderOperation", """{"order_function":"show_code","params":{"shop_title":"美味轩","number":"2","stock_name":"券","pick_end_time":"1900000000","pick_code":"8848","order_status":"1"}}""")
        val code = ShadowDialog.getLatestDialog() as PickCodeDialog
        assertEquals("8848", code.findViewById<TextView>(R.id.tv_pick_code).text.toString())
        // share with from "cut" shows a card for the bargain whose log_id is the order id; the
        // line about who helped is not in the params, so it comes from the server.
        act.js("mallOrderOperation", """{"order_function":"share","params":{"from":"cut","log_id":"$id"}}""")
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog()
        assertEquals("用户0602 已帮砍 25.10 元", card.findViewById<TextView>(R.id.tv_customer_name).text.toString())
        // The tv_wx share fails here and shows a toast.
        card.findViewById<View>(R.id.tv_wx).performClick()
        assertEquals("分享失败", toast())
        // pay opens a screen with the order id in its orderId extra.
        act.js("mallOrderOperation", """{"order_function":"pay","params":{"order_id":"$id","order_amount":"19.9","order_end_time":"900","order_create_time":"1700000000"}}""")
        assertEquals(id, act.started().getStringExtra("orderId"))
        // Without a token, confirm opens the login screen instead.
        Api.TOKEN = ""
        act.js("mallOrderOperation", """{"order_function":"confirm","params":{"product_id":"4","number":"1"}}""")
        assertEquals("com.dorronor.common.activity.Login2Activity", act.started().component!!.className)
    }

    @Test
    fun shareDialogAndTypedShare() {
        val act = web("web/a")
        act.js("appNativeShareInfo", """{"title":"好店","link":"${SERVER.url()}web/s"}""")
        val dialog = ShadowDialog.getLatestDialog() as ShareDialog
        // A failed share shows a toast and closes the dialog.
        dialog.findViewById<View>(R.id.tv_qq).performClick()
        assertEquals("分享失败" to false, toast() to dialog.isShowing)
        act.js("appNativeShareWithType", """{"type":"pyq","title":"好店","link":"${SERVER.url()}web/s"}""")
        assertEquals("分享失败", toast())
    }

    @Test
    fun rightButtonAndTopMenuCallTheBridge() {
        val act = newWeb("web/a")
        // params is a JSON string, so "\"右键\"" passes 右键 to the named method when the right text
        // is tapped.
        act.js("configRightButton", """[{"title":"改标题","function_name":"appNativeSetTitle","params":"\"右键\""}]""")
        act.findViewById<View>(R.id.tvRightText).performClick()
        assertEquals("右键", act.text(R.id.tvTitle))
        // With two buttons, they go into a popup list behind ivMore, and row 1 runs the second
        // button.
        act.js("configRightButton", """[{"title":"甲","function_name":"appNativeSetTitle","params":"\"甲\""},{"title":"乙","function_name":"appNativeSetTitle","params":"\"乙\""}]""")
        act.findViewById<View>(R.id.ivMore).performClick()
        val rows = shadowOf(app).latestPopupWindow.contentView as RecyclerView
        rows.measure(0, 0)
        rows.layout(0, 0, 400, 400)
        rows.getChildAt(1).performClick()
        assertEquals("乙", act.text(R.id.tvTitle))
        // The top-menu params here are not JSON quoted, yet 菜单项 still reaches appNativeSetTitle,
        // and tapping an item also hides the menu.
        act.js("appNativeGetWebTopMenuInfo", """{"title":"菜单","page":"${SERVER.url()}web/a","items":[{"title":"改","function_name":"appNativeSetTitle","params":"菜单项"}]}""")
        act.findViewById<View>(R.id.ivJnMore).performClick()
        val menu = act.findViewById<android.view.ViewGroup>(R.id.v_menuview)
        menu.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("菜单项" to View.GONE, act.text(R.id.tvTitle) to menu.visibility)
    }

    @Test
    fun unknownMethodShowsTheDebugToast() {
        // The app is made debuggable first, and the error toast is checked with that flag set.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        web("web/a").js("appNativeNoSuchThing", "{}")
        assertEquals("调用本地方法出错", toast())
    }

    @Test
    fun locationAnswersGoToThePage() {
        val act = web("web/a")
        // The screen's first fragment receives the location results.
        val amap = act.supportFragmentManager.fragments[0] as AMapLocationListener
        amap.onLocationChanged(AMapLocation("gps").apply { latitude = 31.2; longitude = 121.4 })
        // A fix reaches the page as appSetJSLocation with latitude and longitude as strings; a
        // null result shows a toast instead.
        assertEquals("appSetJSLocation('31.2','121.4')", shadowOf(act.wv).lastEvaluatedJavascript)
        amap.onLocationChanged(null)
        assertEquals("定位失败", toast())
    }
}
