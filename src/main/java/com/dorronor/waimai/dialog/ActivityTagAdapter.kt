/*
 * Turns each tag string into a plain TextView with the tag background. A new view is built in the
 * dialog's context each time the flow layout asks for one.
 */
package com.dorronor.waimai.dialog

import android.view.View
import android.widget.TextView
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/** The share poster's activity tags. */
class ActivityTagAdapter(private val dialog: ShopShareDialog, list: ArrayList<String>) : TagAdapter<String>(list) {
    override fun getView(parent: FlowLayout, position: Int, t: String): View = TextView(dialog.context).apply {
        text = t
        setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
    }
}
