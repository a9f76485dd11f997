package com.dorronor.mall.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder

/** The mall lists' adapter base: callers fill [data], which redraws the list itself. */
abstract class MallListAdapter<T>(private val layoutId: Int) : RecyclerView.Adapter<BaseViewHolder>() {
    val data = AdapterList<T>(this)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
}

/** A list that tells its adapter when it changes. */
class AdapterList<T>(private val adapter: RecyclerView.Adapter<*>) : ArrayList<T>() {
    override fun addAll(elements: Collection<T>) = super.addAll(elements).also { adapter.notifyDataSetChanged() }

    override fun clear() {
        super.clear()
        adapter.notifyDataSetChanged()
    }

    fun clearAndAdd(elements: Collection<T>) {
        super.clear()
        addAll(elements)
    }
}
