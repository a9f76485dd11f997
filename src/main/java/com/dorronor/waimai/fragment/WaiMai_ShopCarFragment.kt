package com.dorronor.waimai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.ShopCarOperator

/** The cart: one row per line that ShopCarOperator keeps on the device. */
class WaiMai_ShopCarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = ShopCarOperator.getInstance().commodities.map { getString(R.string.cart_row, it.name, it.count, it.price) }
        if (rows.isEmpty()) return TextView(context).apply { setText(R.string.购物车是空的) }
        return ListView(context).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows) }
    }
}
