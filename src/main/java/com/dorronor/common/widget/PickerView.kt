package com.dorronor.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A wheel of text values (the framework's NumberPicker showing them). */
class PickerView(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    private var items: List<String> = emptyList()

    fun setData(list: List<String>) {
        items = list
        displayedValues = null
        maxValue = maxOf(0, list.size - 1)
        if (list.isNotEmpty()) displayedValues = list.toTypedArray()
    }

    /** The value in the middle of the wheel, or null when it has none. */
    val selected: String?
        get() = items.getOrNull(value)
}
