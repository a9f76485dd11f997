/*
 * Opens CommonActivityListActivity with each list type and checks titles, paging, sorting,
 * filtering and the top-right shortcut. The MallScreens helpers lay out the list and drag it. The
 * type string passed to buildItent decides which products load and which screen iv_dd opens.
 */
package com.dorronor.mall.activity

import android.view.View
import android.widget.TextView
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CommonActivityListTest : MallScreens() {
    private fun open(type: String, cateId: String? = null) = Robolectric.buildActivity(
        CommonActivityListActivity::class.java,
        CommonActivityListActivity.buildItent(RuntimeEnvironment.getApplication(), type, cateId)
    ).setup().get()

    @Test
    fun rushBuyListLoadsMoreAndOpensOrders() {
        val act = open("rushToBuy")
        assertEquals("抢购商品", act.findViewById<TextView>(R.id.tvTitle).text)
        // The list still shows two titles after loadMore, so the extra page added nothing.
        waitFor { act.titles() == listOf("进口香蕉 3斤", "精洗车服务券") }
        act.loadMore()
        assertEquals(2, act.titles().size)
        act.findViewById<View>(R.id.iv_dd).performClick()
        assertEquals(MyQianggouActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun groupBuyKeepsCategoryUntilFiltered() {
        // Category id 1 narrows the first load to a single product.
        val act = open("groupBuy", "1")
        waitFor { act.titles() == listOf("纯牛奶 24盒") }
        act.openFilter()
        act.tapText("生鲜水果")
        act.tapText("电子券")
        act.tapText("确定")
        // Confirming the filter replaces that category, so the other product is listed instead.
        waitFor { act.titles() == listOf("双人火锅套餐券") }
    }

    @Test
    fun bargainListSortsAndOpensMyBargains() {
        val act = open("bargainList")
        waitFor { act.titles().size == 2 }
        act.findViewById<View>(R.id.llCategory).performClick()
        act.tapText("实物")
        waitFor { act.titles() == listOf("不锈钢保温杯") }
        assertEquals("实物", act.findViewById<TextView>(R.id.tvCategory).text)
        act.findViewById<View>(R.id.iv_dd).performClick()
        assertEquals(MyBargainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedLoadMoreThenSalesReplacesTheList() {
        val act = open("groupBuy")
        waitFor { act.titles() == listOf("双人火锅套餐券", "纯牛奶 24盒") }
        // Loading more fails while offline. Tapping sales afterwards must still reload the list,
        // now in the reverse order.
        offline { act.loadMore() }
        act.findViewById<View>(R.id.llSales).performClick()
        waitFor { act.titles() == listOf("纯牛奶 24盒", "双人火锅套餐券") }
    }

    @Test
    fun filterWithoutCategoriesDoesNothing() {
        // Opened offline, the categories never arrive. The filter tap must therefore leave its
        // text colour unchanged, which is the sign the popup did not open.
        val act = offline { open("bargainList") }
        val filter = act.findViewById<TextView>(R.id.tvFilter)
        val colour = filter.currentTextColor
        act.findViewById<View>(R.id.llFilter).performClick()
        assertEquals(colour, filter.currentTextColor)
    }
}
