/*
 * A Runnable recomputes the whole seconds left on each run and reposts itself every second while
 * time remains. setDeadline cancels any pending tick first, so only one loop runs at a time.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dorronor.waimai.R

/** The time left until a deadline (epoch ms), ticking each second, or 已结束. */
class CountdownView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var deadline = 0L
    private val tick = object : Runnable {
        override fun run() {
            val s = (deadline - System.currentTimeMillis()) / 1000
            // Example: 90061 s left shows 1 day, 1 h, 1 min, 1 s. Once the deadline has passed, no
            // further tick is posted.
            text = if (s <= 0) context.getString(R.string.mall_已结束)
            else context.getString(R.string.mall_countdown_format, s / 86400, s / 3600 % 24, s / 60 % 60, s % 60)
            if (s > 0) postDelayed(this, 1000)
        }
    }

    fun setDeadline(millis: Long) {
        deadline = millis
        removeCallbacks(tick)
        tick.run()
    }
}
