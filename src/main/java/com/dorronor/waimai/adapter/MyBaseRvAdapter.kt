/*
 * Subclasses supply only bandData, and onBindViewHolder passes it the item at that position in the
 * base adapter's data, plus the position.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder

/** A BaseRvAdapter that binds each row through bandData. */
abstract class MyBaseRvAdapter<T>(context: Context) : BaseRvAdapter<T>(context) {
    val mContext: Context = context

    abstract fun bandData(holder: BaseViewHolder, itemData: T, position: Int)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = bandData(holder, data[position], position)
}
