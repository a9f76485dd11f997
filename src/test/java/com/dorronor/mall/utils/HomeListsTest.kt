/*
 * Drives the home page's list modules outside the home tab: open puts the view returned by an
 * HpModuleParser call into a vertical LinearLayout inside a SuperNestedScrollView on a bare
 * AppCompatActivity. Tests tap views by id (click) or by shown text (tap), and read a
 * RecyclerView's rows after forcing a layout (rows, titles). loadMore pulls up the srlMain layout
 * to request another page. offline and sentWhile make a page fail or come back without data, and
 * show which page is then asked for again.
 */
package com.dorronor.mall.utils

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.google.gson.Gson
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
import java.time.Duration

/** The home page's list modules (goods, mall and takeaway shops, life, news), hosted in a scroll view as on the home tab. */
class HomeListsTest : ServerTest() {
    /**
     * Set by open, so every test calls open before any helper that reads it.
     */
    private lateinit var act: AppCompatActivity

    private fun open(module: (LinearLayout, SuperNestedScrollView) -> View) {
        act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val ll = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
        val nsv = SuperNestedScrollView(act).apply { addView(ll) }
        act.setContentView(nsv)
        ll.addView(module(ll, nsv))
        // Advances the main looper's clock by 100 ms and runs whatever was posted within that time
        // before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * The target type is inferred from the parser parameter at each call, so one helper serves
     * every module's bean.
     */
    private inline fun <reified T> bean(json: String) = Gson().fromJson(json, T::class.java)
    /**
     * findViewById gives null until the view exists, and performClick on null throws; runCatching
     * turns that into false so that waitFor tries again.
     */
    private fun click(id: Int) = waitFor { runCatching { act.findViewById<View>(id).performClick() }.isSuccess }

    /** Taps the view showing [text] under [root] (the activity by default), once it is there. */
    private fun tap(text: String, root: View? = null) = waitFor { find(root ?: act.window.decorView, text)?.performClick() != null }
    /**
     * Searches depth first for the first view, the root included, that is a TextView with exactly
     * this text; gives null if there is none.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /**
     * RecyclerView binds rows only when laid out, so it is measured and placed at 1080 by 8000 px;
     * rows that fall below 8000 px are not returned.
     */
    private fun rows(id: Int) = act.findViewById<RecyclerView>(id).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * A row's title is its tvTitle, or the row itself when it is a plain TextView; any other kind
     * of row makes the cast throw.
     */
    private fun titles(id: Int) = rows(id).map { (it.findViewById<TextView>(R.id.tvTitle) ?: it as TextView).text.toString() }

    /** Pulls up for the next page and waits for the footer to close; the list is then [expected]. */
    private fun loadMore(list: Int, vararg expected: String) {
        // Child 1 of srlMain is the footer: it shows while a page loads and is gone once the load
        // is done.
        val srl = act.findViewById<ViewGroup>(R.id.srlMain)
        // A 400 px pull up, from y 600 to y 200, sent straight to the layout's onTouchEvent.
        listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)
            .forEach { (a, y) -> srl.onTouchEvent(MotionEvent.obtain(0, 0, a, 10f, y, 0)) }
        // The footer must show at once, which proves the gesture started a load, before the test
        // waits for it to close.
        assertEquals(View.VISIBLE, srl.getChildAt(1).visibility)
        waitFor { srl.getChildAt(1).visibility == View.GONE }
        // Passing the current titles as expected asserts that the page added nothing.
        assertEquals(expected.toList(), titles(list))
    }


    @Test
    fun goodsSortFilterNothingAndLastPage() {
        open { ll, _ -> HpModuleParser.parseGoods(ll, bean("""{"default":"two","new":{"color":"FF4D5B"},"button":"购买"}"""), 0, 0, null) }
        click(R.id.llCategory)
        tap("价格从低到高")
        // Eight rows is the whole goods list, and after this sort the first row is the lowest
        // price.
        waitFor { titles(R.id.rvShopGoods).size == 8 }
        assertEquals("进口香蕉 3斤", titles(R.id.rvShopGoods)[0])
        // the filter's categories come from mall/cate/items when the home data has none
        click(R.id.llFilter)
        tap("美食券")
        tap("实物")
        tap("确定")
        // This category together with 实物 matches no goods, so the list must come back empty.
        waitFor { titles(R.id.rvShopGoods).isEmpty() }
        click(R.id.llSales)
        // The sales tap brings all eight rows back, in sales order.
        waitFor { titles(R.id.rvShopGoods) == listOf("进口香蕉 3斤", "电影票兑换券", "有机苹果", "不锈钢保温杯", "纯牛奶 24盒", "双人火锅套餐券", "精洗车服务券", "无线蓝牙耳机") }
        // All eight goods fit on one page, so a pull-up adds nothing and the footer still closes.
        loadMore(R.id.rvShopGoods, *titles(R.id.rvShopGoods).toTypedArray())
    }

    @Test
    fun goodsFilterWithoutCategoriesAndFailedPage() {
        // Opened with the server out of reach, the module gets no categories, and the filter must
        // still work with the choices it has without them.
        offline { open { ll, _ -> HpModuleParser.parseGoods(ll, bean("""{"default":"two","new":{"color":"FF4D5B"},"button":"购买"}"""), 0, 0, null) } }
        click(R.id.llFilter)
        tap("实物")
        tap("确定")
        waitFor { titles(R.id.rvShopGoods).size == 5 }
        // A next page that fails leaves the five rows as they were.
        offline { loadMore(R.id.rvShopGoods, *titles(R.id.rvShopGoods).toTypedArray()) }
        click(R.id.llSales)
        waitFor { titles(R.id.rvShopGoods).size == 8 }
    }

    @Test
    fun mallShopsCategorySortAndQuickFilter() {
        // cate_items feeds the category menu; with quick_filter open set to "1", one quick-filter
        // row (新店) shows in rv_three_menu.
        open { ll, _ ->
            HpModuleParser.parseShop(ll, bean("""{"from":"all","quick_filter":{"open":"1","content":[{"title":"新店","key":"is_new","val":"1"}]}}"""), 0, 0, null,
                bean("""{"items":[],"cate_items":[{"cate_id":"4","title":"数码家电"}]}"""))
        }
        click(R.id.llSort)
        tap("按星级")
        waitFor { titles(R.id.rvShops) == listOf("鲜果园", "美味轩", "数码城") }
        click(R.id.llCategory)
        tap("数码家电")
        waitFor { titles(R.id.rvShops) == listOf("数码城") }
        // Row 0 is the 新店 quick filter, and together with the 数码家电 category no shop matches.
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops).isEmpty() }
        click(R.id.llFilter)
        waitFor { titles(R.id.rvShops) == listOf("美味轩") }
        // The failed page, the empty answer and the recovered page each keep the one row; the
        // recovered request must still ask for page 2.
        offline { loadMore(R.id.rvShops, "美味轩") }
        // an answer without data is a failed page too, asked for again
        sentWhile(NO_DATA) { loadMore(R.id.rvShops, "美味轩") }
        assertEquals(true, sentWhile(null) { loadMore(R.id.rvShops, "美味轩") }.single().contains("\"page\":2"))
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops).size == 3 }
    }

    @Test
    fun waimaiShopsTabsPopupsFilterNothingAndLastPage() {
        // The waimai source takes its tabs from tablist; tab 2 is 美食, with cate_id 1.
        open { ll, _ ->
            HpModuleParser.parseShop(ll, bean("""{"from":"waimai","default":"three","tablist":[{"title":"全部","cate_id":""},{"title":"美食","cate_id":"1"}],
                "quick_filter":{"open":"1","content":[{"title":"自提","key":"is_ziti","val":"1"}]}}"""), 0, 0, null, null)
        }
        click(R.id.tv_tab_2)
        waitFor { titles(R.id.rvShops) == listOf("老王面馆", "川味小厨") }
        click(R.id.llCategory)
        tap("甜品饮品")
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶") }
        click(R.id.llCategory)
        tap("全部分类")
        waitFor { titles(R.id.rvShops) == listOf("老王面馆", "甜心奶茶", "邻家便利店", "川味小厨") }
        click(R.id.llSort)
        tap("评分最高")
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "老王面馆", "邻家便利店", "川味小厨") }
        click(R.id.llFilter)
        tap("平台送")
        tap("确定")
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "川味小厨") }
        // The quick filter on top of 平台送 leaves no shop, and its row stays selected until it is
        // tapped again.
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops).isEmpty() }
        assertEquals(true, rows(R.id.rv_three_menu)[0].isSelected)
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops).size == 2 }
        // A successful next page with nothing new, which is why the failed page retried below is
        // page 3.
        loadMore(R.id.rvShops, "甜心奶茶", "川味小厨")
        offline { loadMore(R.id.rvShops, "甜心奶茶", "川味小厨") }
        sentWhile(NO_DATA) { loadMore(R.id.rvShops, "甜心奶茶", "川味小厨") }
        assertEquals(true, sentWhile(null) { loadMore(R.id.rvShops, "甜心奶茶", "川味小厨") }.single().contains("\"page\":3"))
        click(R.id.llSort)
        tap("距离最近")
        waitFor { titles(R.id.rvShops) == listOf("川味小厨", "甜心奶茶") }
    }

    @Test
    fun waimaiDeliveryTabsOfTheHomeData() {
        // The shop module is taken from the server's own home data (client/index/index), so its
        // tabs are the ones the server sends.
        val modules = JSONObject(OkHttpClient().newCall(Request.Builder().url(SERVER.url())
            .post(FormBody.Builder().add("API", "client/index/index").add("data", "{}").build()).build()).execute().body()!!.string())
            .getJSONObject("data").getJSONArray("modules")
        val shop = (0 until modules.length()).map { modules.getJSONObject(it) }.first { it.getString("module") == "shop" }
        open { ll, _ -> HpModuleParser.parseShop(ll, bean(shop.toString()), 0, 0, null, null) }
        assertEquals("商家送", act.findViewById<TextView>(R.id.tv_tab_2).text)
        click(R.id.tv_tab_2)
        waitFor { titles(R.id.rvShops) == listOf("老王面馆", "邻家便利店") }
        click(R.id.tv_tab_3)
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "川味小厨") }
        // a tab's delivery replaces the popup's; a quick filter turned off stops the popup's same choice too
        click(R.id.tv_tab)
        waitFor { titles(R.id.rvShops).size == 4 }
        click(R.id.llFilter)
        // Searched only under flCate, so the popup's choice is tapped and not some other view with
        // the same text.
        tap("平台送", act.findViewById(R.id.flCate))
        tap("确定")
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "川味小厨") }
        click(R.id.tv_tab_2)
        waitFor { titles(R.id.rvShops) == listOf("老王面馆", "邻家便利店") }
        click(R.id.tv_tab)
        waitFor { titles(R.id.rvShops).size == 4 }
        click(R.id.llFilter)
        // 新店开业 in the popup is the same choice as the quick-filter row, which becomes selected
        // along with it.
        tap("新店开业")
        tap("确定")
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "川味小厨") }
        assertEquals(true, rows(R.id.rv_three_menu)[0].isSelected)
        // Turning the quick filter off drops the popup's 新店开业 as well, so all four shops return.
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops).size == 4 }
        loadMore(R.id.rvShops, *titles(R.id.rvShops).toTypedArray())
        rows(R.id.rv_three_menu)[0].performClick()
        waitFor { titles(R.id.rvShops) == listOf("甜心奶茶", "川味小厨") }
    }

    @Test
    fun lifeCategoriesLoadMoreAndFailedPage() {
        // The life module also takes the scroll view, and its title comes from life_title.
        open { ll, nsv -> HpModuleParser.parseLifeComponent(ll, bean("""{"lifefrom":"second","comment":"","life_title":"二手市场","items":[]}"""), nsv) }
        assertEquals("二手市场", act.findViewById<TextView>(R.id.tv_title).text)
        rows(R.id.rvCateList)[0].performClick()
        // The dialog may open later, so the test waits for it and then takes the newest one shown.
        waitFor { ShadowDialog.getShownDialogs().any { it is HpSelectCateDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<HpSelectCateDialog>().last()
        tap("桌椅", dialog.window!!.decorView)
        tap("确定", dialog.window!!.decorView)
        assertEquals(listOf("桌椅", "选择分类"), rows(R.id.rvCateList).map { (it as TextView).text.toString() })
        rows(R.id.rvCateList)[0].performClick()
        waitFor { titles(R.id.rvList) == listOf("实木书桌") }
        offline { loadMore(R.id.rvList, "实木书桌") }
        // the failed page is the one asked for again
        assertEquals(true, sentWhile(null) { loadMore(R.id.rvList, "实木书桌") }.single().contains("\"page\":2"))
    }

    @Test
    fun categoryFourColumnsFiveCellsTakeTwoRows() {
        val cells = { n: Int -> List(n) { """{"title":"分类$it"}""" }.joinToString(",", "[", "]") }
        lateinit var five: View
        open { ll, _ -> HpModuleParser.parseCategory(ll, bean("""{"default":"four","content":${cells(5)}}""")).also { five = it } }
        // Five cells in four columns must take the height set for eight cells, that is, two full
        // rows; the eight-cell view is never laid out, so its layoutParams height is what gets
        // compared.
        assertEquals(HpModuleParser.parseCategory(LinearLayout(act), bean("""{"default":"four","content":${cells(8)}}""")).layoutParams.height, five.height)
    }

    @Test
    fun newsTabsAndOpen() {
        open { ll, _ ->
            HpModuleParser.parseNewsComponent(ll, bean("""{"items":[{"title":"本地","items":[{"title":"新店开业","link":"http://n1"}]},
                {"title":"优惠","items":[{"title":"周末半价","link":"http://n2"},{"title":"满减","link":"http://n3"}]}]}"""), 0, 0)
        }
        // The first tab's items show at once; a tab tap switches the list without a server round
        // trip, so no waitFor is needed.
        assertEquals(listOf("新店开业"), titles(R.id.rvList))
        tap("优惠")
        assertEquals(listOf("周末半价", "满减"), titles(R.id.rvList))
        rows(R.id.rvList)[0].performClick()
        // The row's link is sent in the "url" extra of an activity started from the application
        // context.
        assertEquals("http://n2", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url"))
    }
}
