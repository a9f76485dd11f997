/*
 * Fans a single platform scroll callback out to a list of listeners, called in the order they were
 * added. A listener added twice is called twice.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** A NestedScrollView that tells any number of scroll listeners. */
class SuperNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private val listeners = ArrayList<OnScrollChangeListener>()

    init {
        // This is the view's one platform listener. Calling setOnScrollChangeListener elsewhere
        // would replace it and silence every listener added through addOnScrollChangeListener.
        setOnScrollChangeListener(OnScrollChangeListener { v, x, y, oldX, oldY -> listeners.forEach { it.onScrollChange(v, x, y, oldX, oldY) } })
    }

    fun addOnScrollChangeListener(l: OnScrollChangeListener) {
        listeners.add(l)
    }
}
