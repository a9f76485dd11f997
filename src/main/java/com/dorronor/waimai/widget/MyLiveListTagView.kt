package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.waimai.R

/** A live room's status tag and a description beside it. */
class MyLiveListTagView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class TagStatus(val label: Int) { LIVING(R.string.直播中), NOSTART(R.string.未开始), REPLAY(R.string.回放) }

    private val tvTag = TextView(context).also { addView(it) }
    private val tvDesc = TextView(context).also { addView(it) }

    /** Also shows the description again, which the row's last status may have hidden. */
    fun setCurrentStatus(status: TagStatus) {
        tvTag.setText(status.label)
        tvDesc.visibility = VISIBLE
    }

    fun setDescTextVisibility(visibility: Int) {
        tvDesc.visibility = visibility
    }

    fun setDescText(text: String) {
        tvDesc.text = text
    }
}
