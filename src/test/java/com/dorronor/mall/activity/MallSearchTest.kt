/*
 * Drives MallSearchActivity through keyword search, hot words, history, sorting, filtering and
 * paging, reading results with the MallScreens helpers. History lives in the LitePal SearchHistory
 * table, which is emptied before each test and read back by history. search types a word and taps
 * the search button. Opening with a keyword searches that keyword straight away.
 */
package com.dorronor.mall.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.SearchHistory
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class MallSearchTest : MallScreens() {
    private fun open(keyWords: String? = null) = Robolectric.buildActivity(
        MallSearchActivity::class.java, MallSearchActivity.buildIntent(RuntimeEnvironment.getApplication(), keyWords)
    ).setup().get()

    @Before
    fun clean() {
        DataSupport.deleteAll(SearchHistory::class.java)
    }

    /**
     * Returns the searchContent of every stored row, in the order findAll gives them.
     */
    private fun history() = DataSupport.findAll(SearchHistory::class.java).map { it.searchContent }

    private fun MallSearchActivity.search(word: String) {
        findViewById<EditText>(R.id.etSearch).setText(word)
        findViewById<View>(R.id.tvSearch).performClick()
    }

    @Test
    fun searchKeepsHistoryWithoutDuplicates() {
        val act = open("苹果")
        waitFor { act.titles() == listOf("有机苹果") }
        // nsvMain hides while results are shown and comes back once the search box is cleared.
        assertEquals(View.GONE, act.findViewById<View>(R.id.nsvMain).visibility)
        act.findViewById<EditText>(R.id.etSearch).setText("")
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.nsvMain).visibility)
        act.search("火锅")
        waitFor { act.titles() == listOf("双人火锅套餐券") }
        act.search("苹果")
        waitFor { act.titles() == listOf("有机苹果") }
        // 苹果 was searched twice, on open and again later, yet it is stored only once.
        assertEquals(listOf("苹果", "火锅"), history())
        waitFor { act.findViewById<TagFlowLayout>(R.id.tflHistorySearch).childCount == 2 }
        // ivClean deletes every history row and hides the history section.
        act.findViewById<View>(R.id.ivClean).performClick()
        waitFor { act.findViewById<View>(R.id.rlHistorySearch).visibility == View.GONE }
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun hotWordSearchesWithoutHistory() {
        val act = open("苹果")
        val hot = act.findViewById<TagFlowLayout>(R.id.tflHotSearch)
        waitFor { hot.childCount == 4 && act.titles().size == 1 }
        act.loadMore()
        // Tapping the hot word at index 1 fills the box and searches it, but it adds nothing to
        // history. History still holds only the keyword the screen opened with.
        hot.getChildAt(1).performClick()
        waitFor { act.titles() == listOf("双人火锅套餐券") }
        assertEquals("火锅", act.findViewById<EditText>(R.id.etSearch).text.toString())
        assertEquals(listOf("苹果"), history())
    }

    @Test
    fun noResultShowsEmptyView() {
        val act = open("不存在的商品")
        waitFor { act.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(0, act.titles().size)
    }

    @Test
    fun sortAndFilterTabs() {
        val act = open("券")
        waitFor { act.titles().size == 3 }
        act.findViewById<View>(R.id.llCategory).performClick()
        act.tapText("价格从低到高")
        // Price ascending, and then sales, each reorder the same three results.
        waitFor { act.titles() == listOf("电影票兑换券", "精洗车服务券", "双人火锅套餐券") }
        act.findViewById<View>(R.id.llSales).performClick()
        waitFor { act.titles() == listOf("电影票兑换券", "双人火锅套餐券", "精洗车服务券") }
        act.openFilter()
        act.tapText("需预约")
        act.tapText("确定")
        // The filter tag leaves two of the three results.
        waitFor { act.titles() == listOf("双人火锅套餐券", "精洗车服务券") }
    }

    @Test
    fun newKeywordStartsAtFirstPage() {
        val act = open("苹果")
        waitFor { act.titles().size == 1 }
        // After a second page of 苹果 has loaded, a new keyword must start again at page one. A
        // failed offline load-more must not block the next search either.
        act.loadMore()
        act.search("火锅")
        waitFor { act.titles() == listOf("双人火锅套餐券") }
        offline { act.loadMore() }
        act.search("苹果")
        waitFor { act.titles() == listOf("有机苹果") }
    }

    @Test
    fun filterWithoutCategoriesDoesNothing() {
        // Opened offline with no keyword, the categories never load, so the filter tap leaves the
        // text colour as it was.
        val act = offline { open() }
        val filter = act.findViewById<TextView>(R.id.tvFilter)
        val colour = filter.currentTextColor
        act.findViewById<View>(R.id.llFilter).performClick()
        assertEquals(colour, filter.currentTextColor)
    }
}
