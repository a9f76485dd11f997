package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import com.zhy.view.flowlayout.TagFlowLayout

/** A TagFlowLayout that shows at most maxLine lines of tags; the rest are not laid out. */
class MaxLineTagFlowLayout(context: Context, attrs: AttributeSet? = null) : TagFlowLayout(context, attrs) {
    private var maxLine = Int.MAX_VALUE

    fun setMaxLine(maxLine: Int) {
        this.maxLine = maxLine
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (mAllViews.size <= maxLine) return
        mAllViews.subList(maxLine, mAllViews.size).clear()
        mLineHeight.subList(maxLine, mLineHeight.size).clear()
        setMeasuredDimension(measuredWidth, resolveSize(mLineHeight.sum() + paddingTop + paddingBottom, heightSpec))
    }
}
