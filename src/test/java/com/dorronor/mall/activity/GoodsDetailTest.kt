/*
 * Opens the group-buy, rush-buy and bargain goods pages and a group order card, then checks price
 * text, countdown, team rows, spec choice, purchase limits and what each buy button starts. open
 * waits until tvGoodsTitle shows the expected title, since the page fills in only after its
 * request. rows lays out a RecyclerView so its children exist. bought pops the next started intent
 * and asserts it targets OrderSubmitActivity before any extras are read.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Api
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class GoodsDetailTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private inline fun <reified T : Activity> open(intent: Intent, title: String) = Robolectric.buildActivity(T::class.java, intent).setup().get()
        .also { a -> waitFor { a.text(R.id.tvGoodsTitle) == title } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Without an explicit measure and layout at a fixed 1080 by 2000 size, the RecyclerView has no
     * child views to read.
     */
    private fun Activity.rows(id: Int): List<View> = findViewById<RecyclerView>(id).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * nextStartedActivity removes the intent it returns, so each buy tap can be checked only once.
     */
    private fun Activity.bought(): Intent = shadowOf(this).nextStartedActivity.also { assertEquals(OrderSubmitActivity::class.java.name, it.component!!.className) }

    @Test
    fun groupBuyPageJoinsTeamAndShares() {
        val a = open<PintuanGoodsDetailsActivity>(PintuanGoodsDetailsActivity.buildIntent(app, "3"), "双人火锅套餐券")
        assertEquals("¥88.00", a.text(R.id.tvGoodsPrice))
        assert(a.text(R.id.cvCountdown).startsWith("剩余"))
        // single fails unless exactly one team row is shown.
        val team = a.rows(R.id.rvTeams).single()
        assertEquals("还差1人成团", team.findViewById<TextView>(R.id.tvTip).text.toString())
        team.findViewById<View>(R.id.btJoinTeam).performClick()
        // Joining the team passes that team's id, 31, on to order submission.
        assertEquals("31", a.bought().getStringExtra("groupId"))
        a.findViewById<View>(R.id.tvShare).performClick()
        val card = ShadowDialog.getLatestDialog() as ActivityDetailDialog
        assertEquals("双人火锅套餐券", card.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        // A drawable on the QR image shows the share card generated its code.
        assertNotNull(card.findViewById<ImageView>(R.id.ivQrCode).drawable)
    }

    @Test
    fun specNotChosenBlocksBuying() {
        val a = open<QiangGouGoodsDetailActivity>(QiangGouGoodsDetailActivity.buildIntent(app, "1"), "有机苹果")
        a.findViewById<View>(R.id.tvBuy).performClick()
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast())
        // With no spec chosen, the toast appears and no order screen is started.
        assertNull(shadowOf(a).nextStartedActivity)
        // Tapping the second tag of the first spec row selects stock 2.
        a.rows(R.id.rvSpecs)[0].findViewById<FlowLayout>(R.id.flTag).getChildAt(1).performClick()
        a.findViewById<View>(R.id.tvBuy).performClick()
        assertEquals("2", a.bought().getStringExtra("stockId"))
    }

    @Test
    fun countStopsAtLimit() {
        val a = open<QiangGouGoodsDetailActivity>(QiangGouGoodsDetailActivity.buildIntent(app, "2"), "进口香蕉 3斤")
        val bottom = a.rows(R.id.rvSpecs).single()
        assertEquals("限购2件", bottom.findViewById<TextView>(R.id.tvTip).text.toString())
        // The count starts at 1, and the limit is 2. The first add makes the count 2. The second
        // add is refused with the toast, so the count stays at 2.
        repeat(2) { bottom.findViewById<View>(R.id.btAdd).performClick() }
        assertEquals("已达到可购买数量", ShadowToast.getTextOfLatestToast())
        assertEquals("2", bottom.findViewById<TextView>(R.id.tvCount).text.toString())
        a.findViewById<View>(R.id.tvBuy).performClick()
        assertEquals(2, a.bought().getIntExtra("number", 0))
    }

    @Test
    fun bargainPageBuysWithoutShare() {
        val a = open<BargainGoodsDetailsActivity>(BargainGoodsDetailsActivity.buildIntent(app, "4"), "电影票兑换券")
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvShare).visibility)
        a.findViewById<View>(R.id.tvBuy).performClick()
        assertEquals("4", a.bought().getStringExtra("productId"))
    }

    @Test
    fun groupBuyCardShowsOrder() {
        // Logs in by posting straight to the server and stores the returned token in Api.TOKEN, so
        // the order card's request is made as that user.
        val me = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url()).post(FormBody.Builder().add("API", "client/passport/login")
            .add("data", """{"mobile":"13800000001","passwd":"123456"}""").build()).build()).execute().body()!!.string())
        Api.TOKEN = me.getJSONObject("data").getString("token")
        val a = Robolectric.buildActivity(PindanDetailActivity::class.java, Intent(app, PindanDetailActivity::class.java)
            .putExtra("orderId", "5002")).setup().get()
        waitFor { a.text(R.id.tv_goods_name) == "双人火锅套餐券" }
        assertEquals("还差1人拼单成功", a.text(R.id.tv_pindan_status))
        assertEquals("¥128.00", a.text(R.id.tv_original_price))
        assert(a.text(R.id.cvCountdown).startsWith("剩余"))
        assertNotNull(a.findViewById<ImageView>(R.id.iv_qr_code).drawable)
    }
}
