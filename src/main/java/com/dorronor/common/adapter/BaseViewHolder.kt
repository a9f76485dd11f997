/*
 * A row holder that looks up each child view by id only once, then serves it from a cache kept per
 * row.
 */
package com.dorronor.common.adapter

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes id: Int): T =
        (views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T
}
