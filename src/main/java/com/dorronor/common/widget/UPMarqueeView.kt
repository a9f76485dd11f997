/*
 * Building the marquee takes two steps: setData only stores the titles, with null turned into an
 * empty list, and setViews turns them into TextView children. So setData must run before setViews.
 * The click listener can be set before or after, because each row reads onItemClick only when it
 * is tapped.
 */
package com.dorronor.common.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper
import com.dorronor.common.model.HpNewsRecommend

/** A one-line vertical marquee: one title at a time, the next sliding up every 3 s. */
class UPMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    private var items: List<HpNewsRecommend.ItemsBean> = emptyList()
    private var onItemClick: ((HpNewsRecommend.ItemsBean) -> Unit)? = null

    fun setData(items: List<HpNewsRecommend.ItemsBean>?) {
        this.items = items ?: emptyList()
    }

    fun setViews() {
        // Stopping the flipper and clearing its rows first lets setViews run again with new data
        // without stacking old rows or leaving the timer running.
        stopFlipping()
        removeAllViews()
        items.forEach { item ->
            addView(TextView(context).apply {
                text = item.title
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setOnClickListener { onItemClick?.invoke(item) }
            })
        }
        // The new row enters from one full height below (1f) to its place, and the old row leaves
        // to one height above (-1f), each over 500 ms.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
        flipInterval = 3000
        // With zero titles or one title there is nothing to cycle, so the single row stays still.
        if (items.size > 1) startFlipping()
    }

    fun setOnItemClickListener(listener: (HpNewsRecommend.ItemsBean) -> Unit) {
        onItemClick = listener
    }

    private fun slide(from: Float, to: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to
    ).apply { duration = 500 }
}
