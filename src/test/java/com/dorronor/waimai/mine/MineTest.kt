/*
 * Robolectric tests of the user centre page, the message list, the balance withdrawal and
 * ContainerActivity's other pages, all run against ServerTest's server. post sends form requests
 * straight to that server with OkHttp and Api.TOKEN. These requests log the test account in and
 * read the member info that the screens are compared with. The token is cleared before each test,
 * so a test starts logged out until it calls login. Pages are built from
 * ContainerActivity.buildIntent with a type string, and row binds list items by hand.
 */
package com.dorronor.waimai.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.fragment.CommonOrderListFragment
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ContainerActivity
import com.dorronor.waimai.activity.DiancanTipActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.adapter.MessageAdapter
import com.dorronor.waimai.litepal.Commodity
import com.dorronor.waimai.model.MessageBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

class MineTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val login = "com.dorronor.common.activity.Login2Activity"
    private val web = "com.dorronor.mall.activity.WebActivity"

    /**
     * Posts the form fields API, TOKEN and data synchronously to the server root and parses the
     * body as JSON. A reply without a body fails at the !!.
     */
    private fun post(api: String, data: String = "") = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
        .post(FormBody.Builder().add("API", api).add("TOKEN", Api.TOKEN).add("data", data).build()).build()).execute().body()!!.string())

    /**
     * The member info from the server, which the values shown on screen must match.
     */
    private fun me() = post("client/member/info").getJSONObject("data")

    /**
     * Api.TOKEN is shared across tests, so without this a login in one test would carry into the
     * next.
     */
    @Before
    fun loggedOut() = run { Api.TOKEN = "" }

    private fun login() = run {
        // Logs in with the fixed test account and keeps the returned token, so later post calls,
        // and the taps that follow, act as that user.
        Api.TOKEN = post("client/passport/login", """{"mobile":"13800000001","passwd":"123456"}""").getJSONObject("data").getString("token")
    }

    private fun page(type: String) = Robolectric.buildActivity(ContainerActivity::class.java, ContainerActivity.buildIntent(app, type)).setup().get()
    /**
     * The user centre is counted as ready once rvFunction2 has an adapter, because the tests read
     * the function lists straight away.
     */
    private fun mine() = page("ucenter").also { a -> waitFor { a.find<RecyclerView>(R.id.rvFunction2).adapter != null } }
    private fun <T : View> Activity.find(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = find<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = find<View>(id).performClick()
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    private fun row(r: RecyclerView, i: Int): View {
        val a = r.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates a holder of view type 0 and binds position i to it without any layout. Every
        // position is therefore bound as type 0, and a position beyond the visible rows still
        // works.
        return a.createViewHolder(r, 0).also { a.bindViewHolder(it, i) }.itemView
    }

    @Test
    fun profileAndEntriesOfTheUser() {
        login()
        val me = me()
        val a = mine()
        waitFor { a.text(R.id.tvName) == "小明" }
        assertEquals("13800000001", a.text(R.id.tvPhone))
        assertEquals(me.getString("money"), a.text(R.id.tvBalance))
        assertEquals("120", a.text(R.id.tvJiFen))
        // The new-message dot is hidden only when the server's unread count is "0".
        assertEquals(if (me.getString("msg_new_count") == "0") View.GONE else View.VISIBLE, a.find<View>(R.id.vNewMessage).visibility)
        // Taps the view, takes the next started intent and checks its class. When a url is given,
        // it also checks the URL extra equals the server url plus that path.
        fun opens(id: Int, cls: String, url: String? = null) = a.tap(id).also {
            val i = a.next()
            assertEquals(cls, i.component!!.className)
            url?.let { assertEquals(SERVER.url() + it, i.getStringExtra(WebViewActivity.URL)) }
        }
        opens(R.id.clLogin, PersonalActivity::class.java.name)
        opens(R.id.flNotification, MessageActivity::class.java.name)
        opens(R.id.llRedPacket, WebViewActivity::class.java.name, "web/hongbao")
        opens(R.id.llJiFen, WebViewActivity::class.java.name, "web/jifen")
        opens(R.id.tvGold, web, "web/gold")
        a.tap(R.id.llBalance)
        // Once the profile has loaded, the balance page is opened with allow_tixian set to "1".
        // With no profile, as in balanceOpensWhileNoProfileHasCome, the extra is absent.
        assertEquals("1", a.next().getStringExtra("allow_tixian"))
    }

    @Test
    fun loggedOutShowsLoginTextsAndZerosAndEntriesAskForLogin() {
        val a = mine()
        assertEquals(app.getString(R.string.str_now_login), a.text(R.id.tvName))
        assertEquals(app.getString(R.string.str_login_vip), a.text(R.id.tvPhone))
        listOf(R.id.tvBalance, R.id.tvRedPacket, R.id.tvCoupons, R.id.tvGold, R.id.tvJiFen).forEach { assertEquals("0", a.text(it)) }
        assertEquals(View.GONE, a.find<View>(R.id.vNewMessage).visibility)
        // While logged out, each of these entries starts the login page for a result with
        // MainActivity.REQUEST_LOGIN, and each call here removes the intent it checks.
        for (id in listOf(R.id.clLogin, R.id.flNotification, R.id.llBalance, R.id.llRedPacket, R.id.llCoupons, R.id.tvIntegral, R.id.llSignIn, R.id.tvGold)) {
            a.tap(id)
            val r = shadowOf(a).nextStartedActivityForResult
            assertEquals(login, r.intent.component!!.className)
            assertEquals(MainActivity.REQUEST_LOGIN, r.requestCode)
        }
        // Settings opens PersonalActivity even without a login.
        a.tap(R.id.ivSettings)
        assertEquals(PersonalActivity::class.java.name, a.next().component!!.className)
    }

    @Test
    fun functionsRouteByTitleTypeAndLogin() {
        val a = mine()
        assertEquals(View.VISIBLE, a.find<View>(R.id.llSignIn).visibility)
        val icons = a.find<LinearLayout>(R.id.llFunctions)
        assertEquals(listOf("我的拼团", "我的抢购", "我的收藏"), (0..2).map { icons.getChildAt(it).findViewById<TextView>(R.id.tvLabel).text.toString() })
        icons.getChildAt(0).performClick()
        assertEquals(MyPintuanActivity::class.java.name, a.next().component!!.className)
        icons.getChildAt(1).performClick()
        assertEquals(MyQianggouActivity::class.java.name, a.next().component!!.className)
        icons.getChildAt(2).performClick()
        // The collect entry starts its page from the application context, so its intent is read
        // from the application's shadow.
        assertEquals(SERVER.url() + "web/collect", shadowOf(app).nextStartedActivity.getStringExtra("url"))

        val list1 = a.find<RecyclerView>(R.id.rvFunction1)
        val list2: RecyclerView = a.find(R.id.rvFunction2)
        row(list1, 0).performClick()
        val call = ShadowDialog.getLatestDialog() as AlertDialog
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main-looper work left pending after the positive tap, before the dial intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tel:4000000000", a.next().dataString)
        row(list1, 1).performClick()
        // The second entry of the first list gives a toast while logged out. The first entry of
        // the second list opens the login page, and after login() the same entry opens
        // DiancanTipActivity.
        assertEquals(app.getString(R.string.请登录), ShadowToast.getTextOfLatestToast())
        row(list2, 0).performClick()
        assertEquals(login, a.next().component!!.className)
        login()
        row(list2, 0).performClick()
        assertEquals(DiancanTipActivity::class.java.name, a.next().component!!.className)
        row(list2, 1).performClick()
        assertEquals(SERVER.url() + "web/about", shadowOf(app).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun failedRefreshStopsTheSpinner() {
        val srl = mine().find<SmartRefreshLayout>(R.id.srlMain)
        offline {
            // SmartRefreshLayout accepts autoRefresh only when it is not already refreshing. A
            // second call returning true therefore shows the failed load has ended the refresh.
            assertTrue(srl.autoRefresh())
            waitFor { srl.autoRefresh() }
        }
    }

    @Test
    fun balanceOpensWhileNoProfileHasCome() {
        login()
        offline {
            val a = page("ucenter")
            // The profile never arrives offline, yet the balance page still opens, with no
            // allow_tixian extra.
            a.tap(R.id.llBalance)
            val i = a.next()
            assertEquals(WaimaiBalanceActivity::class.java.name to null, i.component!!.className to i.getStringExtra("allow_tixian"))
        }
    }

    @Test
    fun messagesOfTheUserAreListedAndRead() {
        login()
        val rv = Robolectric.buildActivity(MessageActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvMessage)
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals("拼团提醒", row(rv, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        (rv.adapter as MessageAdapter).data.add(MessageBean().apply { title = "系统通知" })
        assertEquals("", row(rv, 2).findViewById<TextView>(R.id.tvTime).text.toString())
        // Listing the messages is expected to leave the server with no unread messages.
        assertEquals("0", me().getString("msg_new_count"))
    }

    @Test
    fun withdrawalLowersTheBalanceAndWrongPasswordOrOverdrawIsRefused() {
        login()
        // BigDecimal keeps the server's exact amount and scale. For example, 100.00 minus 1 gives
        // 99.00, which toPlainString writes without an exponent.
        val money = BigDecimal(me().getString("money"))
        val intent = Intent(app, WaimaiBalanceActivity::class.java)
        val a = Robolectric.buildActivity(WaimaiBalanceActivity::class.java, intent.putExtra("allow_tixian", "1")).setup().get()
        waitFor { a.text(R.id.tvBalance) == money.toPlainString() }
        a.tap(R.id.tvTixian)
        val d = ShadowDialog.getLatestDialog()
        // Fills the same withdraw dialog each time and taps confirm. Too large an amount and a
        // wrong password both give a toast and keep the dialog open.
        fun ask(m: BigDecimal, password: String = "123456") {
            d.findViewById<EditText>(R.id.et_code).setText(password)
            d.findViewById<EditText>(R.id.et_money).setText(m.toPlainString())
            d.findViewById<View>(R.id.tv_positive).performClick()
        }
        ask(money + BigDecimal.ONE)
        waitFor { ShadowToast.getTextOfLatestToast() == "提现金额不正确" }
        assertTrue(d.isShowing)
        ask(BigDecimal.ONE, "654321")
        waitFor { ShadowToast.getTextOfLatestToast() == "提现密码错误" }
        assertTrue(d.isShowing)
        // Only a valid request closes the dialog. The balance on screen and on the server must
        // then both have dropped by exactly 1.
        ask(BigDecimal.ONE)
        waitFor { !d.isShowing }
        assertEquals((money - BigDecimal.ONE).toPlainString(), a.text(R.id.tvBalance))
        assertEquals(a.text(R.id.tvBalance), me().getString("money"))
        // putExtra replaces the extra on the same intent, and "0" hides the withdraw button.
        val b = Robolectric.buildActivity(WaimaiBalanceActivity::class.java, intent.putExtra("allow_tixian", "0")).setup().get()
        assertEquals(View.GONE, b.find<View>(R.id.tvTixian).visibility)
    }

    @Test
    fun containerShowsOrdersAfterLoginAndTheCart() {
        // Logged out, the order page's intent leads to the login page instead.
        assertEquals(login, ContainerActivity.buildIntent(app, "order").component!!.className)
        login()
        assertTrue(page("order").supportFragmentManager.findFragmentById(R.id.fmContainer) is CommonOrderListFragment)
        Commodity().apply { name = "米饭"; price = "2.00"; count = 2 }.save()
        // The LitePal row is deleted in finally, so no other test sees it even if the assertion
        // fails.
        try {
            val list = page("other").supportFragmentManager.findFragmentById(R.id.fmContainer)!!.requireView() as ListView
            // Each cart line shows the name, the count and the unit price: 2 portions at "2.00"
            // show ¥2.00, not the 4.00 total.
            assertEquals("米饭 ×2 ¥2.00", list.adapter.getItem(0))
        } finally {
            DataSupport.deleteAll(Commodity::class.java)
        }
    }
}
