/*
 * Runs the mall order flow: OrderSubmitActivity for price, coupon, count, address and submission,
 * and MallPayActivity for balance, Alipay, friend pay and timeout. post calls the server directly
 * with the API, TOKEN and data form fields and returns the data object. Tests use it to log in,
 * create addresses or orders, and read balances and order lists outside the UI. Results between
 * screens are handed back by hand with receiveResult, because Robolectric records started
 * activities but does not run them.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Api
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import com.orhanobut.hawk.Hawk
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class OrderPayTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sends the current Api.TOKEN, so calls made after login act as that user. A reply without a
     * data object throws.
     */
    private fun post(api: String, data: String = "{}") = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())
        .getJSONObject("data")

    /**
     * The default number is 137 followed by eight random digits, for example 13712345678, so it
     * normally gives a user with no addresses or orders yet. An SMS is requested first, then the
     * code StubServer.lastCode returns is exchanged for a token.
     */
    private fun login(mobile: String = "137${(10000000..99999999).random()}") {
        post("magic/sendsms", """{"mobile":"$mobile"}""")
        Api.TOKEN = post("client/passport/login", """{"mobile":"$mobile","sms_code":"${StubServer.lastCode(mobile)}"}""").getString("token")
    }

    /**
     * The balance is read as a BigDecimal, so before-and-after differences compare exactly, with
     * no floating-point rounding.
     */
    private fun money() = post("client/member/info").getString("money").toBigDecimal()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun rows(rv: RecyclerView): List<View> = rv.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * A count of 1 with a limit of Int.MAX_VALUE means adding items is never stopped by the limit.
     */
    private fun submit(product: String, stock: String?) = Robolectric.buildActivity(OrderSubmitActivity::class.java,
        OrderSubmitActivity.buildIntent(app, product, stock, 1, limitCount = Int.MAX_VALUE)).setup().get()

    /**
     * end is the payment deadline in epoch milliseconds. order_id and amount come from the
     * order-create reply.
     */
    private fun cashier(order: JSONObject, end: Long) = Robolectric.buildActivity(MallPayActivity::class.java,
        MallPayActivity.buildIntent(app, order.getString("order_id"), order.getDouble("amount"), end)).setup().get()

    @Test
    fun submitWithCouponPaysFromBalance() {
        login("13800000001")
        val before = money()
        val a = submit("1", "1")
        waitFor { a.text(R.id.tv_order_price) == "¥39.90" }
        assertEquals("收货人：小明  13800000001", a.text(R.id.tv_person_info))
        a.tap(R.id.tv_coupon_price)
        // The coupon entry is reached by position: it is the third child of the first view inside
        // the dialog's content.
        val coupon = ((ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(2) as TextView
        assertEquals("满30减5  -¥5.00", coupon.text.toString())
        coupon.performClick()
        // With the coupon applied, 39.90 − 5.00 = 34.90.
        waitFor { a.text(R.id.tv_order_price) == "¥34.90" }
        a.tap(R.id.iv_add)
        // Two items cost 2 × 39.90 = 79.80, and less the 5.00 coupon that gives 74.80.
        waitFor { a.text(R.id.tv_order_price) == "¥74.80" && a.text(R.id.tv_count) == "2" }
        a.tap(R.id.tv_submit)
        waitFor { ShadowDialog.getLatestDialog() is PaymentDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_balance).performClick()
        waitFor { a.isFinishing }
        // Paying from the balance must take exactly the order total off the account.
        assertEquals(before - "74.80".toBigDecimal(), money())
        assert(shadowOf(a).nextStartedActivity.getStringExtra("url")!!.contains("/web/order?order_id="))
    }

    @Test
    fun countStopsAtThePurchaseLimit() {
        login()
        // Five of product 3 at 88.00 each gives 440.00, and five is already the limit.
        val a = Robolectric.buildActivity(OrderSubmitActivity::class.java, OrderSubmitActivity.buildIntent(app, "3", null, 5, limitCount = 5)).setup().get()
        waitFor { a.text(R.id.tv_order_price) == "¥440.00" }
        a.tap(R.id.iv_add)
        // The add tap shows a dialog. Once it closes, the count and price must be unchanged.
        val busy = ShadowDialog.getLatestDialog()
        waitFor { !busy.isShowing }
        assertEquals("5" to "¥440.00", a.text(R.id.tv_count) to a.text(R.id.tv_order_price))
    }

    @Test
    fun noAddressOpensPickerAndAlipayEndsUnpaid() {
        login()
        // The first address exists before the page opens. The second is added later, so it appears
        // only in the picker.
        post("client/member/addr/create", """{"contact":"小红","mobile":"13900000002","addr":"长江路1号"}""")
        val a = submit("5", null)
        waitFor { a.text(R.id.tv_order_price) == "¥55.00" }
        post("client/member/addr/create", """{"contact":"老李","mobile":"13900000003","addr":"黄河路2号"}""")
        a.tap(R.id.vg_logistics)
        // The picker is started for a result, and its result intent is passed back to the order
        // page through receiveResult.
        val pick = shadowOf(a).nextStartedActivityForResult
        val list = Robolectric.buildActivity(ReceiveAddressActivity::class.java, pick.intent).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvAddress)
        waitFor { rv.adapter!!.itemCount == 2 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 2000)
        // Row 1 is the address that was added second.
        rv.getChildAt(1).performClick()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
        waitFor { a.text(R.id.tv_person_info) == "收货人：老李  13900000003" }
        a.tap(R.id.tv_submit)
        waitFor { ShadowDialog.getLatestDialog() is PaymentDialog }
        val d = ShadowDialog.getLatestDialog()
        // The balance option is disabled here and drawn in a different colour from Alipay.
        assertFalse(d.findViewById<View>(R.id.tv_balance).isEnabled)
        assertNotEquals(d.findViewById<TextView>(R.id.tv_alipay).currentTextColor, d.findViewById<TextView>(R.id.tv_balance).currentTextColor)
        d.findViewById<View>(R.id.tv_alipay).performClick()
        waitFor { a.isFinishing }
        // An unfinished Alipay payment closes the submit page and shows the unpaid toast.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newUserAddsAddressesThenSubmits() {
        login()
        val a = submit("5", null)
        waitFor { a.text(R.id.tv_order_price) == "¥55.00" }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_address_tip).visibility)
        a.tap(R.id.tv_submit)
        // With no address, submit opens the address list for a result instead of creating an
        // order, as the empty order list confirms.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(ReceiveAddressActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(0, post("client/order/index", """{"page":1}""").getJSONArray("items").length())
        val r = Robolectric.buildActivity(ReceiveAddressActivity::class.java, pick.intent).setup().get()
        val list = r.findViewById<RecyclerView>(R.id.rvAddress)
        r.findViewById<EditText>(R.id.etContact).setText("小红")
        r.tap(R.id.tvSave)
        // Saving with only a contact filled in is rejected with the incomplete-info toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "请填写完整的收货信息" }
        r.findViewById<EditText>(R.id.etMobile).setText("13900000002")
        r.tap(R.id.tvPlace)
        val place = shadowOf(r).nextStartedActivityForResult
        val p = Robolectric.buildActivity(ReceivingAddressActivity::class.java, place.intent).setup().get()
        waitFor { rows(p.findViewById(R.id.rvAddress)).size == 3 }
        rows(p.findViewById(R.id.rvAddress))[2].performClick()
        shadowOf(r).receiveResult(place.intent, Activity.RESULT_OK, shadowOf(p).resultIntent)
        // tvHouse becomes enabled only once a place has been chosen.
        waitFor { r.findViewById<View>(R.id.tvHouse).isEnabled }
        // Picks a building in the left list and its first room in the right list, then returns the
        // label shown. For example, building 0 gives 1号楼101室.
        fun house(building: Int): String {
            r.tap(R.id.tvHouse)
            val d = ShadowDialog.getLatestDialog()
            rows(d.findViewById(R.id.rvLeft))[building].performClick()
            rows(d.findViewById(R.id.rvRight))[0].performClick()
            return r.text(R.id.tvHouse)
        }
        assertEquals("1号楼101室", house(0))
        r.tap(R.id.tvSave)
        waitFor { list.adapter!!.itemCount == 1 }
        // Only the contact changes for the second address. The mobile number and place carry over
        // from the first.
        r.findViewById<EditText>(R.id.etContact).setText("老李")
        assertEquals("2号楼201室", house(1))
        r.tap(R.id.tvSave)
        waitFor { list.adapter!!.itemCount == 2 }
        // Each row's text joins the contact, mobile, place name and house.
        assertEquals("小红 13900000002  复旦大学1号楼101室", (rows(list)[0] as TextView).text.toString())
        rows(list)[1].performClick()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(r).resultIntent)
        waitFor { a.text(R.id.tv_person_info) == "收货人：老李  13900000002" }
        a.tap(R.id.tv_submit)
        waitFor { ShadowDialog.getLatestDialog() is PaymentDialog }
        // The created order must carry the addr_id that the address list returned.
        assertEquals(shadowOf(r).resultIntent.getStringExtra("addr_id"),
            post("client/order/index", """{"page":1}""").getJSONArray("items").getJSONObject(0).getString("addr_id"))
    }

    @Test
    fun balanceTooSmallCombinesWithAlipay() {
        login("13800000001")
        val order = post("mall/order/create", """{"product_id":"7","stock_id":"72","pei_type":"1"}""")
        // The cashier deadline is set ten minutes ahead, that is 600 000 ms.
        val a = cashier(order, System.currentTimeMillis() + 600_000)
        waitFor { a.text(R.id.tv_money_tip).isNotEmpty() }
        // The Alipay tip shows what is left after the balance. For example, with a balance of
        // 200.00, 247.00 − 200.00 = 47.00.
        val rest = "247.00".toBigDecimal() - money()
        assertEquals("还需支付¥$rest", a.text(R.id.tv_ali_tip))
        a.tap(R.id.bt_confirm)
        waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // An unpaid Alipay result leaves the cashier open.
        assertFalse(a.isFinishing)
    }

    @Test
    fun balanceTooSmallPaysByFriendAlone() {
        login("13800000001")
        Hawk.put("wxFriend", "1")
        val a = cashier(post("mall/order/create", """{"product_id":"7","stock_id":"72","pei_type":"1"}"""), System.currentTimeMillis() + 600_000)
        waitFor { a.text(R.id.tv_money_tip).isNotEmpty() }
        a.tap(com.ykuai.waimai.R.id.clWechatFriend)
        a.tap(R.id.cl_money)
        a.tap(R.id.bt_confirm)
        // Choosing friend pay and then tapping cl_money still ends in friend pay alone: the screen
        // started for a result opens the friendpay URL.
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        assert(shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("url")!!.contains("/web/friendpay?order_id="))
    }

    @Test
    fun cashierTimesOut() {
        login("13800000001")
        // An end of 1 ms after the epoch is long past, so the page shows the timeout at once and
        // confirm only toasts it.
        val a = cashier(post("mall/order/create", """{"product_id":"4","pei_type":"2"}"""), 1)
        assertEquals("支付超时", a.text(R.id.tv_time))
        a.tap(R.id.bt_confirm)
        assertEquals("支付超时", ShadowToast.getTextOfLatestToast())
    }
}
