/*
 * Base for the app's list adapters. A subclass names the row layout for each view type and binds
 * rows. This class inflates rows into BaseViewHolder, counts items from data and keeps the tap
 * listener that subclasses call when they bind.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener

/** A list adapter: rows from getLayoutResourceId, items in data, taps to listener. */
abstract class BaseRvAdapter<T>(val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    @JvmField
    val data: MutableList<T> = ArrayList()
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var listener: BaseListener<T>? = null

    abstract fun getLayoutResourceId(viewType: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(inflater.inflate(getLayoutResourceId(viewType), parent, false))

    override fun getItemCount(): Int = data.size

    /**
     * A null list is ignored. Otherwise the items are appended and the whole list is redrawn.
     */
    fun addData(list: Collection<T>?) {
        if (list != null) {
            data.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears without notifying, so the caller has to redraw afterwards.
     */
    fun clearData() = data.clear()

    fun setOnItemClickListener(listener: BaseListener<T>?) {
        this.listener = listener
    }
}
