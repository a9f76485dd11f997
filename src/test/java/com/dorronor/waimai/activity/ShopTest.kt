/*
 * Exercises the shop screen, its cart and the search, detail and live screens under Robolectric
 * against the test server. Before each test every Commodity row is deleted, so ShopCarOperator
 * starts with an empty cart. shop() opens ShopActivity through one of its two intent builders; for
 * shop 1 it waits until six rows show, two category headers and four goods. The row helpers lay
 * the goods list out tall enough to bind its rows and find rows by their visible text. Cart state
 * is checked both on screen and through ShopCarOperator.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.HongBaoDialog
import com.dorronor.waimai.dialog.ShopShareDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.litepal.Commodity
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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

class ShopTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun emptyCart() {
        // Cart lines are stored as Commodity rows in LitePal, so deleting them empties the cart.
        DataSupport.deleteAll(Commodity::class.java)
    }

    /**
     * Sets the component on the given intent, so even a bare intent with only extras opens class
     * c.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent): T = Robolectric.buildActivity(c, i.setClass(app, c)).setup().get()

    /**
     * A null person opens the normal product picker; a given person opens the group-order intent
     * for that person. Only shop 1 is waited on, so other ids return right away.
     */
    private fun shop(id: String = "1", person: OrderingPersonBean? = null) = open(ShopActivity::class.java,
        if (person == null) ShopActivity.buildSelectProductIntent(app, id, null) else ShopActivity.buildMultiPersonOrderingIntent(app, id, person))
            .also { if (id == "1") waitFor { it.names().size == 6 } }

    private fun RecyclerView.rows(): List<View> {
        // The 8000 px height lets the RecyclerView bind as many rows as fit in one pass, so
        // childCount covers the whole list shown here.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return (0 until childCount).map(::getChildAt)
    }

    private fun Activity.rows() = findViewById<RecyclerView>(R.id.rvGoods).rows()

    /**
     * Returns the text only when the view exists and is VISIBLE; for example, tv_count on a good
     * that is not in the cart gives null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * Category headers and goods share one list. Each row gives whichever title is visible, and
     * rows with neither title are dropped.
     */
    private fun Activity.names() = rows().mapNotNull { it.text(R.id.tv_cate_title) ?: it.text(R.id.tv_product_name) }
    /**
     * Returns the first laid-out goods row with this name; first throws when there is none.
     */
    private fun Activity.row(name: String) = rows().first { it.text(R.id.tv_product_name) == name }
    private fun Activity.tap(name: String, id: Int) = row(name).findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun shopListsGoodsByCategoryAndKeepsTheMinimumInTheCart() {
        val act = shop()
        assertEquals("老王面馆", act.text(R.id.tvTitle))
        assertEquals(listOf("面食", "红烧牛肉面", "葱油拌面", "小吃", "卤蛋", "凉拌黄瓜"), act.names())
        assertEquals("已售罄", act.row("凉拌黄瓜").text(R.id.tv_sold_out))
        assertEquals("2个起售", act.row("卤蛋").text(R.id.tv_start_sale))
        val posted = ArrayList<String>()
        // Records the message of each MessageEvent posted from here on, including the one the add
        // click posts.
        EventBus.getDefault().register(object {
            @Subscribe
            fun on(e: MessageEvent) {
                posted.add(e.message)
            }
        })
        // One tap adds the minimum of two. At ¥2.00 each, as the cart line shows, the bar then
        // reads 2 and ¥4.00.
        act.tap("卤蛋", R.id.tv_add)
        // blockingFirst reads the count the observable currently holds.
        assertEquals(2, ShopCarOperator.getInstance().shopcarCommodityCount.blockingFirst())
        assertTrue(WaiMai_HomeFragment.REFRESH_SHOPITEM in posted)
        assertEquals("2", act.row("卤蛋").text(R.id.tv_count))
        assertEquals("2" to "¥4.00", act.text(R.id.tvCartCount) to act.text(R.id.tvCartPrice))
        act.findViewById<View>(R.id.tvSubmit).performClick()
        // The submit button's intent is built into the cart screen, whose list items are formatted
        // strings.
        val cart = open(ShopCartActivity::class.java, shadowOf(act).nextStartedActivity)
        assertEquals("卤蛋 ×2 ¥2.00", (cart.findViewById<ViewGroup>(R.id.fmContainer).getChildAt(0) as ListView).adapter.getItem(0))
        // One minus from the minimum of two removes the line completely instead of leaving one.
        act.tap("卤蛋", R.id.tv_minus)
        assertEquals(null, act.row("卤蛋").text(R.id.tv_count))
        assertEquals("0", act.text(R.id.tvCartCount))
    }

    @Test
    fun addingPastTheStockShowsStockShort() {
        val act = shop()
        // The third add is refused: the count stays at 2 and the toast 库存不足 shows.
        repeat(3) { act.tap("红烧牛肉面", R.id.tv_add) }
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals("2", act.row("红烧牛肉面").text(R.id.tv_count))
    }

    @Test
    fun minusAtZeroChangesNothing() {
        val act = shop()
        act.tap("红烧牛肉面", R.id.tv_minus)
        assertEquals(0, ShopCarOperator.getInstance().commodities.size)
        assertEquals("0", act.text(R.id.tvCartCount))
    }

    @Test
    fun priceSortCyclesUpDownAndBack() {
        val act = shop()
        val orders = (1..3).map {
            // The sort control is in row 0, the first category header. rows() is read again on
            // each pass because sorting rebinds the list.
            act.rows()[0].findViewById<View>(R.id.tv_price_sort).performClick()
            act.names().take(3)
        }
        // Only the first category's three names are compared; the third click gives the same order
        // as the second, which is also the original listing.
        assertEquals(listOf(listOf("面食", "葱油拌面", "红烧牛肉面"), listOf("面食", "红烧牛肉面", "葱油拌面"), listOf("面食", "红烧牛肉面", "葱油拌面")), orders)
    }

    @Test
    fun specGoesToTheCartAsItsOwnLine() {
        val act = shop()
        act.tap("葱油拌面", R.id.tv_specification)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals("葱油拌面(大份)" to "12.00", ShopCarOperator.getInstance().commodities.single().run { name to price })
        // The spec count shows in tv_spec_count, not in tv_count.
        assertEquals("1", act.row("葱油拌面").text(R.id.tv_spec_count))
    }

    @Test
    fun membersOfAGroupOrderApart() {
        // The egg's minimum of two goes into person 7's group cart; a plain shop() of the same
        // shop still shows 0.
        val act = shop(person = OrderingPersonBean().apply { orderingPersonId = "7" })
        act.tap("卤蛋", R.id.tv_add)
        assertEquals("2", act.text(R.id.tvCartCount))
        assertEquals("0", shop().text(R.id.tvCartCount))
    }

    @Test
    fun failedLoadOffersReload() {
        val act = shop("99")
        // With id 99 the list ends up holding a single reload row with this text.
        waitFor { act.rows().singleOrNull()?.text(R.id.tv_reload) == "加载失败，点击重试" }
    }

    @Test
    fun shopDialogsShowShareHongbaoAndTip() {
        val act = shop()
        act.findViewById<View>(R.id.tvShare).performClick()
        val share = ShadowDialog.getLatestDialog() as ShopShareDialog
        assertEquals("老王面馆", share.findViewById<TextView>(R.id.tvShopName)!!.text)
        // This label joins the minimum order amount and the delivery time from the shop data.
        assertEquals("起送¥15.00 | 30分钟", share.findViewById<TextView>(R.id.tvTimeLabel)!!.text)
        share.findViewById<View>(R.id.tvWechat)!!.performClick()
        // Tapping WeChat shows the share_fail string as a toast.
        assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast())
        act.findViewById<View>(R.id.tvHongbao).performClick()
        assertEquals(1, (ShadowDialog.getLatestDialog() as HongBaoDialog).findViewById<RecyclerView>(R.id.rv_hongbao).adapter!!.itemCount)
        act.findViewById<View>(R.id.tvZiti).performClick()
        assertEquals("本店支持到店自提，下单时选择自提即可", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tip).text)
    }

    @Test
    fun inStoreSearchAndDetailShareTheCart() {
        // Search and detail screens open from bare intents that carry only extras; open() sets
        // their class.
        val search = open(InStoreSearchActivity::class.java, Intent().putExtra("shop_id", "1"))
        search.findViewById<EditText>(R.id.etSearch).setText("面")
        search.findViewById<View>(R.id.tvSearch).performClick()
        waitFor { search.names() == listOf("红烧牛肉面", "葱油拌面") }
        search.tap("红烧牛肉面", R.id.tv_add)
        val detail = open(ShopDetailActivity::class.java, Intent().putExtra("shop_id", "1").putExtra("product_id", "101"))
        waitFor { detail.names() == listOf("红烧牛肉面") }
        assertEquals("1", detail.row("红烧牛肉面").text(R.id.tv_count))
        detail.tap("红烧牛肉面", R.id.tv_add)
        // An add made on the detail screen shows in the search screen's row without reopening it,
        // so both screens read one cart.
        assertEquals("2", search.row("红烧牛肉面").text(R.id.tv_count))
    }

    @Test
    fun newSearchListsShopsAndTheirGoods() {
        val act = open(NewSearchActivity::class.java, Intent().putExtra("keyword", "奶茶"))
        val list = act.findViewById<ListView>(R.id.lvResult)
        waitFor { list.adapter?.count == 2 }
        // Adapter items are plain strings: the shop line, then its goods indented by four spaces,
        // each with a price.
        assertEquals(listOf("甜心奶茶", "    珍珠奶茶 ¥12.00"), (0..1).map { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 0)
        // Clicking the goods line at position 1 starts a screen whose product_id is 201.
        assertEquals("201", shadowOf(act).nextStartedActivity.getStringExtra("product_id"))
    }

    @Test
    fun liveListShowsRoomsAndExpandsGoods() {
        val act = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        val rv = act.supportFragmentManager.fragments.single().view as RecyclerView
        waitFor { rv.adapter!!.itemCount == 3 }
        val rows = rv.rows()
        // Each room's tag view holds its status text in its first child.
        assertEquals(listOf("直播中", "未开始", "回放"), rows.map { (it.findViewById<ViewGroup>(R.id.mLiveTagView).getChildAt(0) as TextView).text })
        // The third room shows no goods header.
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.rl_goodsTitle).visibility)
        val goods = rows[0].findViewById<RecyclerView>(R.id.rv_goods).adapter!!
        assertEquals(3, goods.itemCount)
        rows[0].findViewById<TextView>(R.id.tv_showGoods).run {
            performClick()
            // The first room shows three goods collapsed; clicking the toggle shows a fourth and
            // changes the label to 收起.
            assertEquals("收起" to 4, text to goods.itemCount)
        }
        // After every row is rebound, one click on the first row's toggle again ends with 收起 and
        // four goods.
        rv.adapter!!.notifyDataSetChanged()
        rv.rows()[0].run {
            val again = findViewById<RecyclerView>(R.id.rv_goods).adapter!!
            findViewById<TextView>(R.id.tv_showGoods).performClick()
            assertEquals("收起" to 4, findViewById<TextView>(R.id.tv_showGoods).text to again.itemCount)
        }
    }
}
