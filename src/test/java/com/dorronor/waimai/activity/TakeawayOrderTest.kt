/*
 * Runs whole takeaway orders from the home shop list through the cart, confirmation, payment and
 * the order tab, plus a refused submission, under Robolectric against the test server. clean()
 * runs before and after each test and empties both the cart table and Api.TOKEN. Screens are
 * reached by real clicks: next() builds whatever activity the previous screen started, and
 * confirm() uses it to go from shop 1 through the cart to OrderConfirmActivity. post() talks to
 * the server directly, both to log in and to read back the stored balance and order fields.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.common.utils.Api
import com.dorronor.common.widget.PickerView
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.OrderCancelDialog
import com.dorronor.waimai.dialog.OrderHongBaoDialog
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.dialog.PickerViewDialog
import com.dorronor.waimai.litepal.Commodity
import com.dorronor.waimai.litepal.ShopCarOperator
import com.orhanobut.hawk.Hawk
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class TakeawayOrderTest : ServerTest() {
    @Before
    @After
    fun clean() {
        DataSupport.deleteAll(Commodity::class.java)
        Api.TOKEN = ""
    }

    /**
     * Returns only the reply's data object; getJSONObject throws if data is missing.
     */
    private fun post(api: String, data: String = "{}") = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())
        .getJSONObject("data")

    private fun login(mobile: String) {
        post("magic/sendsms", """{"mobile":"$mobile"}""")
        // The code must be requested first so that lastCode has one for this number; the token
        // from the reply is then used by the screens and by later post() calls.
        Api.TOKEN = post("client/passport/login", """{"mobile":"$mobile","sms_code":"${StubServer.lastCode(mobile)}"}""").getString("token")
    }

    /** The screen the activity started last. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): T = shadowOf(from).nextStartedActivity.let {
        // Takes the intent off the queue, so each started screen can be built only once. The class
        // comes from the intent's component.
        Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<T>, it).setup().get()
    }

    private fun RecyclerView.row(i: Int): View {
        // Scrolling first makes sure position i has a view holder after layout; without one,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        scrollToPosition(i)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Lays out each position in turn and returns the first row whose view with this id shows the
     * text; rows without that view are skipped.
     */
    private fun RecyclerView.row(id: Int, text: String): View = (0 until adapter!!.itemCount).map { row(it) }.first { it.findViewById<TextView>(id)?.text == text }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Puts the goods of shop 1 in the cart and opens the cart's 去结算 of that shop. */
    private fun confirm(shop: ShopActivity, vararg goods: String): OrderConfirmActivity {
        val rv = shop.findViewById<RecyclerView>(R.id.rvGoods)
        // Shop 1 lists six rows, counting the two category headers.
        waitFor { rv.adapter!!.itemCount == 6 }
        // Each name gets one tap, which adds that good's minimum.
        goods.forEach { rv.row(R.id.tv_product_name, it).findViewById<View>(R.id.tv_add).performClick() }
        shop.tap(R.id.tvSubmit)
        val cart = next<ShopCartActivity>(shop)
        val list = cart.findViewById<ViewGroup>(R.id.fmContainer).getChildAt(0) as ListView
        // Clicking the list's last item starts the confirmation screen.
        list.performItemClick(null, list.count - 1, 0)
        return next<OrderConfirmActivity>(cart).also { c -> waitFor { c.text(R.id.tvTitle) == "老王面馆" } }
    }

    @Test
    fun twoGoodsForPickupPaidThenCancelledInTheOrderTab() {
        login("13800000001")
        Hawk.put("showPrivacyProtocol", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list holds four recommended shops. The one needed is found by title, so the test
        // does not depend on their order.
        waitFor { main.findViewById<RecyclerView>(R.id.rvWaimaiShop)?.adapter?.itemCount == 4 }
        val shops = main.findViewById<RecyclerView>(R.id.rvWaimaiShop)
        shops.row((shops.adapter as HomeRecommendShopAdapter).data.indexOfFirst { it.title == "老王面馆" }).performClick()
        val shop = next<ShopActivity>(main)
        val c = confirm(shop, "红烧牛肉面", "卤蛋")
        // Three items: one noodle plus the egg's minimum of two.
        assertEquals("3", shop.text(R.id.tvCartCount))
        assertEquals("合计¥25.00", c.text(R.id.tvTotal))
        c.tap(R.id.rbZiti)
        // Choosing pickup lowers the total by ¥3.00 to ¥22.00, which equals the goods alone:
        // ¥18.00 + 2 × ¥2.00, as the detail screen lists later.
        assertEquals("合计¥22.00", c.text(R.id.tvTotal))
        // Picks the second pickup point; the server later reports addr_id 12 for this order.
        c.findViewById<RecyclerView>(R.id.rvZiti).row(1).performClick()
        c.tap(R.id.tvTime)
        val picker = ShadowDialog.getLatestDialog() as PickerViewDialog
        val time = picker.findViewById<PickerView>(R.id.pickerview).run {
            // Selects index 2 and reads back the value it shows, so the later assertions compare
            // against whatever time that is.
            value = 2
            selected
        }
        picker.findViewById<View>(R.id.tv_determine).performClick()
        assertEquals("自提时间 $time", c.text(R.id.tvTime))
        c.tap(R.id.tvSubmit)
        // The confirmation screen finishes once the order is placed. The cart is then empty both
        // in the database and on the shop screen, which is still open.
        waitFor { c.isFinishing }
        assertEquals(0, ShopCarOperator.getInstance().commodities.size)
        assertEquals("0" to "¥0.00", shop.text(R.id.tvCartCount) to shop.text(R.id.tvCartPrice))
        val pay = next<ToPayNewActivity>(c)
        val id = pay.intent.getStringExtra(ToPayNewActivity.ORDER_ID)
        // The payment dialog opens asynchronously after the payment screen starts.
        waitFor { ShadowDialog.getLatestDialog() is PaymentDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_balance).performClick()
        waitFor { ShadowDialog.getLatestDialog() is OrderHongBaoDialog }
        assertEquals("获得2个红包", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hongbaonum).text)
        // After paying from the balance, the member's money on the server reads 78.00.
        assertEquals("78.00", post("client/member/info").getString("money"))
        post("client/order/detail", """{"order_id":"$id"}""").run {
            // The server stored the chosen pickup point and the picked time.
            assertEquals("12" to time, getJSONObject("addr").getString("addr_id") to getString("pei_time"))
        }

        ((main.findViewById<ViewGroup>(R.id.appbar_bottom)).getChildAt(1)).performClick()
        waitFor { main.findViewById<View>(R.id.tvWaimai) != null }
        main.tap(R.id.tvWaimai)
        val list = next<CommonOrderListActivity>(main)
        val orders = list.findViewById<RecyclerView>(R.id.rvOrders)
        waitFor { orders.adapter?.itemCount == 2 }
        // User 1 has two orders; this one is found by its description text.
        orders.row(R.id.tv_desc, "红烧牛肉面 x1 卤蛋 x2").performClick()
        val detail = next<OrderDetailsGMSActivity>(list)
        waitFor { detail.text(R.id.tvStatus) == "已支付" }
        assertEquals(listOf("老王面馆", "红烧牛肉面 ×1 ¥18.00\n卤蛋 ×2 ¥2.00", "合计¥22.00"), listOf(R.id.tvShop, R.id.tvLines, R.id.tvAmount).map { detail.text(it) })
        detail.tap(R.id.tvCancel)
        val cancel = ShadowDialog.getLatestDialog() as OrderCancelDialog
        // The reason at grid position 2 is sent with the cancel, and the server returns it as
        // 商家出餐太慢.
        cancel.findViewById<GridView>(R.id.gv_reason).performItemClick(null, 2, 0)
        cancel.findViewById<View>(R.id.tv_ok).performClick()
        waitFor { detail.text(R.id.tvStatus) == "已取消" }
        // The cancel button is hidden once the status reads 已取消.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvCancel).visibility)
        assertEquals("商家出餐太慢", post("client/order/detail", """{"order_id":"$id"}""").getString("reason"))
    }

    @Test
    fun aRefusedOrderKeepsTheCart() {
        // A different user, for whom the server refuses the submission with 请选择收货地址.
        login("13700000077")
        val c = confirm(Robolectric.buildActivity(ShopActivity::class.java, ShopActivity.buildSelectProductIntent(RuntimeEnvironment.getApplication(), "1", null))
            .setup().get(), "卤蛋")
        c.tap(R.id.tvSubmit)
        waitFor { ShadowToast.getTextOfLatestToast() == "请选择收货地址" }
        // After the refusal, the cart still holds the two eggs.
        assertEquals(2, ShopCarOperator.getInstance().shopcarCommodityCount.blockingFirst())
    }
}
