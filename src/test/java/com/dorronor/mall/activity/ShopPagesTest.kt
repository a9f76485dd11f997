/*
 * Robolectric tests of the shop screens (shop home, in-shop search, yellow page and shop coupons),
 * each opened for shop "11" and checked against the server's data. Every check polls with waitFor,
 * because answers arrive on another thread and are handled only once the main looper runs. offline
 * and sentWhile repoint the base URL, either to make a page fail or to record what is sent.
 */
package com.dorronor.mall.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Api
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ShopPagesTest : MallScreens() {
    /**
     * setup() takes the activity through create, start and resume, so its first request is already
     * out when the test begins.
     */
    private fun <T : android.app.Activity> open(c: Class<T>, shopId: String) =
        Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("shopId", shopId)).setup().get()

    @Test
    fun shopHomeListsProductsAndOpensSearch() {
        val act = open(MallShopHomeActivity::class.java, "11")
        waitFor { act.titles() == listOf("有机苹果", "进口香蕉 3斤", "纯牛奶 24盒") }
        offline { act.loadMore() }
        act.findViewById<View>(R.id.tvSearch).performClick()
        // nextStartedActivity pops the intent that the search tap started, and the shop id must
        // travel with it.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MallShopInsideSearchActivity::class.java.name, next.component!!.className)
        assertEquals("11", next.getStringExtra("shopId"))
    }

    @Test
    fun insideSearchFindsOnlyThisShop() {
        val act = open(MallShopInsideSearchActivity::class.java, "11")
        act.findViewById<EditText>(R.id.etSearch).setText("牛奶")
        act.findViewById<View>(R.id.tvSearch).performClick()
        waitFor { act.titles() == listOf("纯牛奶 24盒") }
        offline { act.loadMore() }
        // an answer without data is a failed page too, asked for again
        sentWhile(NO_DATA) { act.loadMore() }
        // After the offline and the empty-answer attempts, exactly one request goes out and it
        // still asks for page 2, so no failed page is skipped.
        assertEquals(true, sentWhile(null) { act.loadMore() }.single().contains("\"page\":2"))
        act.findViewById<EditText>(R.id.etSearch).setText("苹果")
        act.findViewById<View>(R.id.tvSearch).performClick()
        waitFor { act.titles() == listOf("有机苹果") }
        act.findViewById<EditText>(R.id.etSearch).setText("火锅")
        act.findViewById<View>(R.id.tvSearch).performClick()
        // A term with no match must empty the list rather than keep the last results.
        waitFor { act.titles().isEmpty() }
    }

    @Test
    fun yellowPageShowsModules() {
        // An empty token counts as logged out, so View all on the coupon module opens the login
        // screen; with a token it opens a screen carrying the shop id.
        Api.TOKEN = ""
        val act = open(YellowPageActivity::class.java, "11")
        val modules = act.findViewById<LinearLayout>(R.id.llModules)
        waitFor { modules.childCount == 5 }
        assertEquals("鲜果园", act.findViewById<TextView>(R.id.tvTitle).text)
        val heads = (0 until 5).map { modules.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text }
        assertEquals(listOf("优惠券", "评价", "限时抢购", "拼团", "店铺推荐"), heads)
        val coupon = modules.getChildAt(0)
        coupon.findViewById<View>(R.id.tvViewAll).performClick()
        assertEquals("com.dorronor.common.activity.Login2Activity", shadowOf(act).nextStartedActivity.component!!.className)
        Api.TOKEN = "t"
        coupon.findViewById<View>(R.id.tvViewAll).performClick()
        assertEquals("11", shadowOf(act).nextStartedActivity.getStringExtra("shopId"))
        val comments = modules.getChildAt(1).findViewById<RecyclerView>(R.id.rvComment)
        // The list is not laid out on its own here, so it has no rows to click until it is
        // measured and laid out.
        comments.measure(0, 0)
        comments.layout(0, 0, 1080, 2000)
        comments.getChildAt(0).findViewById<ViewGroup>(R.id.llPhotos).getChildAt(1).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Api.TOKEN is static and outlives the test, so it is cleared again.
        Api.TOKEN = ""
    }

    @Test
    fun shopCouponsListsAll() {
        val act = open(ShopCouponsActivity::class.java, "11")
        val rv = act.findViewById<RecyclerView>(R.id.rvCoupons)
        waitFor { rv.adapter!!.itemCount == 4 }
    }
}
