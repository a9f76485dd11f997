/*
 * Puts header rows and the caller's adapter into one ConcatAdapter, and the RecyclerView shows
 * that ConcatAdapter, so getAdapter returns it and not the adapter passed in. Each header is a
 * one-item adapter inserted at index headers, so headers keep their order and stay ahead of the
 * inner adapter.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows header views above its adapter's rows. */
class RecommendWrapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val concat = ConcatAdapter()
    private var headers = 0
    private var inner: Adapter<*>? = null

    override fun setAdapter(adapter: Adapter<*>?) {
        // Removes the previous inner adapter so a new one doesn't stack its rows; null leaves only
        // the headers.
        inner?.let { concat.removeAdapter(it) }
        inner = adapter
        adapter?.let { concat.addAdapter(it) }
        super.setAdapter(concat)
    }

    fun addHeaderView(view: View) {
        concat.addAdapter(headers++, object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(view) {}
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
            override fun getItemCount() = 1
        })
        // Shows the headers even before setAdapter is called.
        if (getAdapter() == null) super.setAdapter(concat)
    }
}
