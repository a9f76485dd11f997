/*
 * Shows a chat-style list where each Message is a user text, a server text or a problem-category
 * detail card. getItemViewType picks a view type from the message's runtime class,
 * getLayoutResourceId turns it into a layout, and onBindViewHolder dispatches to the matching
 * bindData overload. Detail cards build one clickable line per item, and taps leave through
 * onProblemClickListener, which the owner sets to receive them.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.Item
import com.dorronor.common.utils.loadImage
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class MessageAdapter(context: Context) : BaseRvAdapter<Message>(context) {
    /**
     * Receives the Item behind a tapped line in a detail card; while it is null, taps do nothing.
     */
    var onProblemClickListener: ((item: Item) -> Unit)? = null

    companion object {
        const val MSG_TYPE_USER_TEXT = 18
        const val MSG_TYPE_SERVER_TEXT = 19
        const val MSG_TYPE_DETAIL = 20
    }

    override fun getItemViewType(position: Int): Int {
        val msg = data[position]
        // There is no else branch, so the compiler accepts this only when these three subtypes
        // cover every Message.
        return when (msg) {
            is UserMsg -> MSG_TYPE_USER_TEXT
            is ServerTextMsg -> MSG_TYPE_SERVER_TEXT
            is ProblemCateDetailMsg -> MSG_TYPE_DETAIL
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val msg = data[position]
        when (msg) {
            is UserMsg -> bindData(msg, holder)
            is ServerTextMsg -> bindData(msg, holder)
            is ProblemCateDetailMsg -> bindData(msg, holder)
        }
    }

    private fun bindData(msg: UserMsg, holder: BaseViewHolder) {
        holder.getView<TextView>(R.id.tv_text).text = msg.text
    }

    private fun bindData(msg: ServerTextMsg, holder: BaseViewHolder) {
        holder.getView<TextView>(R.id.tv_text).text = msg.text
    }

    private fun bindData(msg: ProblemCateDetailMsg, holder: BaseViewHolder) {
        holder.getView<TextView>(R.id.tv_shop_name).text = msg.detail.title
        holder.getView<ImageView>(R.id.iv_shop).loadImage(msg.detail.banner)
        val container = holder.getView<LinearLayout>(R.id.ll_container)
        // Holders are recycled, so lines left from a previous card are cleared first; a null items
        // list leaves the container empty.
        container.removeAllViews()
        msg.detail.items?.forEach {
            container.addView(text(it))
        }
    }

    private fun text(item: Item): TextView {
        val textview = TextView(context)
        textview.text = item.title
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        textview.setTextColor(Color.parseColor("#FD8900"))
        // 12dp converted to whole pixels for this device's screen density.
        val topMargin = 12.dp2px(context).toInt()
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = topMargin
        textview.layoutParams = params
        textview.setOnClickListener {
            onProblemClickListener?.invoke(item)
        }
        return textview
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        // Any view type other than the two text types falls to the detail-card layout.
        return when (viewType) {
            MSG_TYPE_USER_TEXT -> R.layout.list_item_user_msg_layout
            MSG_TYPE_SERVER_TEXT -> R.layout.list_item_server_text_msg_layout
            else -> R.layout.list_item_server_problem_detail_msg_layout
        }
    }
}
