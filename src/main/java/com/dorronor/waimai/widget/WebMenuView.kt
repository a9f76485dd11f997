/*
 * Builds a menu as a LinearLayout of rows inflated from one layout. Child 0 is a head row whose
 * title and icon are set directly and whose tap runs the close listener. setMenuData appends one
 * row per entry, loads the entry's banner into that row's icon, and on tap passes the row view,
 * the entry and "item" to the item listener.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R

/** A page's top menu: a head row (icon and title; a tap closes) and one row per entry (a tap calls back with tag "item"). */
class WebMenuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Inflated without attaching and added in init, so it is child 0, which setMenuData keeps.
     */
    private val head: View = inflateRow()
    private var onItemClick: ((View, HpCategoryBean.ContentBean, String) -> Unit)? = null

    init {
        addView(head)
    }

    private fun inflateRow() = LayoutInflater.from(context).inflate(R.layout.web_menu_item, this, false)

    fun setTitle(title: String?) {
        head.findViewById<TextView>(R.id.tvLabel).text = title
    }

    fun setIvIcon(icon: String?) = Utils.LoadUrlImage(context, icon, head.findViewById(R.id.ivIcon))

    fun setOnCloseClickListener(listener: () -> Unit) = head.setOnClickListener { listener() }

    fun setOnItemClickListener(listener: (View, HpCategoryBean.ContentBean, String) -> Unit) {
        onItemClick = listener
    }

    fun setMenuData(items: ArrayList<HpCategoryBean.ContentBean>) {
        // Drops the rows from an earlier call and keeps the head; with only the head present the
        // count is 0 and nothing is removed.
        removeViews(1, childCount - 1)
        for (content in items) addView(inflateRow().apply {
            findViewById<TextView>(R.id.tvLabel).text = content.title
            Utils.LoadUrlImage(context, content.banner, findViewById(R.id.ivIcon))
            // The listener is read at tap time, so one set after setMenuData still applies; until
            // one is set a tap does nothing.
            setOnClickListener { onItemClick?.invoke(it, content, "item") }
        })
    }
}
