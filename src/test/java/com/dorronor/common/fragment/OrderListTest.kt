/*
 * Robolectric tests of the order lists against the stub server. Each test logs a user in with the
 * code the server issued and creates orders by product id through the server's API. It then opens
 * a list screen, either the order fragment in a bare FragmentActivity or an activity chosen by
 * class and order_type extra. It waits for the expected row count before reading rows. rows lays
 * the list out so each wanted row has a view holder, and status reads the text of the status
 * view's last child.
 */
package com.dorronor.common.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.activity.CommonOrderListActivity.Companion.ORDER_TYPE_MALL
import com.dorronor.common.activity.CommonOrderListActivity.Companion.ORDER_TYPE_RUN
import com.dorronor.common.activity.CommonOrderListActivity.Companion.ORDER_TYPE_TANG_SHI
import com.dorronor.common.activity.CommonOrderListActivity.Companion.ORDER_TYPE_WAIMAI
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MyBargainActivity
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.OrderDetailsGMSActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zhy.view.flowlayout.FlowLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class OrderListTest : ServerTest() {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Posts one form request to the stub server with the current Api.TOKEN and parses the JSON
     * reply.
     */
    private fun post(api: String, data: String) = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())

    /** Logs a new user in (or the data file's user 1) and buys the products: the order ids. */
    private fun login(vararg products: String, mobile: String = "137${(10000000..99999999).random()}"): List<String> {
        // The default phone is 137 followed by a random 8-digit number, so each call almost always
        // gets a user with no orders yet.
        post("magic/sendsms", """{"mobile":"$mobile"}""")
        Api.TOKEN = post("client/passport/login", """{"mobile":"$mobile","sms_code":"${StubServer.lastCode(mobile)}"}""")
            .getJSONObject("data").getString("token")
        // Each product becomes its own order with pei_type "2"; the returned ids follow the
        // products' order.
        return products.map { post("mall/order/create", """{"product_id":"$it","pei_type":"2"}""").getJSONObject("data").getString("order_id") }
    }

    /**
     * Passes order_type, 0 unless given, and takes the activity through setup.
     */
    private fun <T : Activity> open(cls: Class<T>, type: Int = 0) =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("order_type", type)).setup().get()

    private fun rows(a: Activity, n: Int): List<View> = a.run {
        // Waits for exactly n items; the safe calls let it poll before the list view exists.
        waitFor { findViewById<RecyclerView>(R.id.rvOrders)?.adapter?.itemCount == n }
        findViewById<RecyclerView>(R.id.rvOrders)
    }.run {
        // Laid out at 1080x4000 so the first n rows get view holders; a missing one fails the test
        // at the !!.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until n).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the text of the status view's last child, or null if that child isn't a TextView;
     * tests compare it with the empty and error texts.
     */
    private fun status(a: Activity) = a.findViewById<MultipleStatusView>(R.id.msvStatus).run { (getChildAt(childCount - 1) as? TextView)?.text?.toString() }

    @Test
    fun orderTabListsOrdersAndOpensKindsAndDetails() {
        // Buys product 1; tapping its row must carry this order id.
        val id = login("1")[0]
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its list can be awaited on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CommonOrderListFragment()).commitNow()
        val row = rows(host, 1)[0]
        assertEquals("有机苹果 x1", row.text(R.id.tv_desc))
        row.performClick()
        assertEquals(id, shadowOf(host).nextStartedActivity.getStringExtra(OrderDetailsGMSActivity.ORDER_ID))
        // The tvMall entry opens the order list activity with ORDER_TYPE_MALL.
        host.findViewById<View>(R.id.tvMall).performClick()
        assertEquals(ORDER_TYPE_MALL, shadowOf(host).nextStartedActivity.getIntExtra("order_type", 0))
    }

    @Test
    fun groupBuyOrderOpensShareCard() {
        // Product 3's order opens a screen with an orderId extra from its own list, and the
        // activity card dialog from the general list.
        val id = login("3")[0]
        val a = open(MyPintuanActivity::class.java)
        rows(a, 1)[0].performClick()
        assertEquals(id, shadowOf(a).nextStartedActivity.getStringExtra("orderId"))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CommonOrderListFragment()).commitNow()
        rows(host, 1)[0].performClick()
        // The card is a dialog, so the test waits for it to become the latest one.
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog()
        assertEquals("双人火锅套餐券", card.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        assertEquals("拼团活动", (card.findViewById<FlowLayout>(R.id.fl_title).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun eachKindListsItsOrders() {
        // Of these four orders, the mall list shows all four, the MyQianggouActivity list two and
        // the MyBargainActivity list one.
        login("1", "2", "4", "6")
        val mall = open(CommonOrderListActivity::class.java, ORDER_TYPE_MALL)
        assertEquals("商城订单", mall.findViewById<TextView>(R.id.tvTitle).text.toString())
        rows(mall, 4)
        // Compared as a set so the list's order doesn't matter.
        assertEquals(setOf("进口香蕉 3斤 x1", "精洗车服务券 x1"), rows(open(MyQianggouActivity::class.java), 2).map { it.text(R.id.tv_desc) }.toSet())
        assertEquals("电影票兑换券 x1", rows(open(MyBargainActivity::class.java), 1)[0].text(R.id.tv_desc))
        val run = open(CommonOrderListActivity::class.java, ORDER_TYPE_RUN)
        // No run-type orders exist, so the status shows its empty text and the refresh layout is
        // hidden.
        waitFor { status(run) == "暂无数据" }
        assertEquals(View.GONE, run.findViewById<View>(R.id.srlRefresh).visibility)
    }

    @Test
    fun takeawayListShowsDataFileOrder() {
        // The data file's user has one takeaway order, from 老王面馆.
        login(mobile = "13800000001")
        val a = open(CommonOrderListActivity::class.java, ORDER_TYPE_WAIMAI)
        assertEquals("外卖订单", a.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("老王面馆", rows(a, 1)[0].text(R.id.tv_shop_name))
    }

    @Test
    fun notLoggedInShowsError() {
        // With Api.TOKEN empty the list ends in its retryable error state and a toast asks the
        // user to log in.
        Api.TOKEN = ""
        val a = open(CommonOrderListActivity::class.java, ORDER_TYPE_TANG_SHI)
        waitFor { status(a) == "加载失败，点击重试" }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loadMoreAppendsNextPage() {
        // Eleven orders of product 4: the first page shows 10, and load more appends the 11th.
        login(*Array(11) { "4" })
        val a = open(MyBargainActivity::class.java)
        rows(a, 10)
        // The load-more listener is private, so it is read by reflection and called as a swipe up
        // would call it.
        val srl = a.findViewById<SmartRefreshLayout>(R.id.srlRefresh)
        (SmartRefreshLayout::class.java.getDeclaredField("loadMoreListener").apply { isAccessible = true }.get(srl) as OnLoadMoreListener).onLoadMore(srl)
        rows(a, 11)
    }
}
