/*
 * Rebuilds a plain list of cart rows on every resume from the lines stored on the device, grouping
 * them by shop so each shop's rows end with its total row. Only total rows carry a shop id, so
 * only they open order confirmation for that shop.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.OrderConfirmActivity
import com.dorronor.waimai.litepal.ShopCarOperator

/** The cart: per shop, one row per line that ShopCarOperator keeps on the device, then its total, which settles that shop. */
class WaiMai_ShopCarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(context)

    override fun onResume() {
        super.onResume()
        // Each row pairs its text with the shop id to settle, or null when a tap should do
        // nothing.
        val rows = ArrayList<Pair<String, String?>>()
        ShopCarOperator.getInstance().commodities.groupBy { it.shop_id }.forEach { (shopId, lines) ->
            lines.forEach { rows.add(getString(R.string.cart_row, it.name, it.count, it.price) to null) }
            rows.add(getString(R.string.cart_total, moneyFormat(SaveCommodityUtils.total(lines).toString())) to shopId)
        }
        // With no stored lines, one inert row says the cart is empty.
        if (rows.isEmpty()) rows.add(getString(R.string.购物车是空的) to null)
        (view as ListView).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows.map { it.first })
            // The position indexes rows directly, because the adapter shows the rows in the same
            // order.
            setOnItemClickListener { _, _, i, _ -> rows[i].second?.let { startActivity(OrderConfirmActivity.buildIntent(context, it)) } }
        }
    }
}
