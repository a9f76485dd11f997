package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.model.HomeSameCityInfoRecommend

/** The retired "same city" module's list: its bean carries only the header, so it has no rows. */
class SameCityTuijianAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var sameCityInfoRecommendBean: HomeSameCityInfoRecommend? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemCount() = 0
}
