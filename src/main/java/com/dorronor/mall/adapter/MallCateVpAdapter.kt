/*
 * Splits a category list into ViewPager pages, building each page on demand as a vertical
 * LinearLayout of equal-width icon rows. setData swaps the items and asks the pager to redraw, and
 * getCount derives the page count from perPage. instantiateItem inflates one page's cells and
 * hands each tap, with the item's overall index, to the listener set through
 * setOnCateClickListener. The pages are plain views that the pager adds and removes.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R

/** Pages of category icons: [columns] a row, two rows a page ("six" one row of five). */
class MallCateVpAdapter(private val context: Context, private val columns: Int, style: String?) : PagerAdapter() {
    /**
     * With columns 4, the "six" style gives 4 cells a page and any other style gives 8.
     */
    private val perPage = if (style == "six") columns else columns * 2
    private var items: List<HpCategoryBean.ContentBean> = emptyList()
    private var onCateClick: ((Int, HpCategoryBean.ContentBean) -> Unit)? = null

    fun setData(data: HpCategoryBean) {
        items = data.content ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnCateClickListener(listener: (Int, HpCategoryBean.ContentBean) -> Unit) {
        onCateClick = listener
    }

    /**
     * This is ceiling division: 23 items at 10 a page give (23 + 9) / 10 = 3 pages, and no items
     * give 0.
     */
    override fun getCount() = (items.size + perPage - 1) / perPage

    override fun isViewFromObject(view: View, o: Any) = view === o

    override fun instantiateItem(container: ViewGroup, page: Int): Any {
        val grid = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        var row: LinearLayout? = null
        for (i in page * perPage until minOf(items.size, (page + 1) * perPage)) {
            // A new row starts at each multiple of columns within the page, so the page's first
            // cell always creates one before row!! is used.
            if ((i - page * perPage) % columns == 0) row = LinearLayout(context).also { grid.addView(it) }
            val item = items[i]
            val cell = LayoutInflater.from(context).inflate(R.layout.mall_hpm_item_cate, row, false)
            Utils.LoadStrPicture(context, item.banner, cell.findViewById<ImageView>(R.id.ivPhoto))
            cell.findViewById<TextView>(R.id.tvTitle).text = item.title
            cell.setOnClickListener { onCateClick?.invoke(i, item) }
            row!!.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Pads the last row with empty weighted views so its cells keep the width of full rows: 3
        // cells in 5 columns get 2 spacers.
        row?.let { r -> repeat(columns - r.childCount) { r.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f)) } }
        container.addView(grid)
        return grid
    }

    override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
}
