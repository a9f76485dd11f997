package com.dorronor.mall.widget

import android.content.Context
import android.widget.EditText
import com.dorronor.waimai.R
import com.dorronor.waimai.model.FilterBean

/**
 * The takeaway shop filters: delivery, offers and features (one choice each) and the price range. Confirm stores
 * the choices in FilterBean (each chosen code as code = "1"), closes it and hands them to the listener.
 */
class WaiMaiShopFilterPopWin(context: Context) : FilterPopWin2(context) {
    private val groups get() = listOf(filterCateData, filterTypeData, filterYuyueData)

    override fun getImplLayoutId() = R.layout.mall_pop_waimai_filter

    fun setListener(listener: (String, String, String, String, String) -> Unit) = super.setListener { delivery, coupons, features ->
        listOf(delivery, coupons, features).forEachIndexed { g, chosen -> store(g, chosen) }
        dismiss()
        listener(delivery, coupons, features, price(R.id.etMinPrice).ifEmpty { "0" }, price(R.id.etMaxPrice))
    }

    /** Makes [chosen] the one code of the group that FilterBean holds ("" holds none). */
    fun store(group: Int, chosen: String) = groups[group].forEach { FilterBean.set(it, if (it == chosen) "1" else null) }

    private fun price(id: Int) = findViewById<EditText>(id).text.toString().trim()

    /** Marks the choices FilterBean holds (the quick filters change it too). */
    fun RefreshAdapter() = groups.forEachIndexed { g, codes -> setSelected(g, codes.firstOrNull { FilterBean.has(it) } ?: "") }

    fun setFilterDeliveryTitle(list: ArrayList<String>) { filterCateTitle = list }
    fun setFilterDelivery(list: ArrayList<String>) { filterCateData = list }
    fun setFilterCouponsTitle(list: ArrayList<String>) { filterTypeTitle = list }
    fun setFilterCoupons(list: ArrayList<String>) { filterTypeData = list }
    fun setFilterBizFeatureTitle(list: ArrayList<String>) { filterYuyueTitle = list }
    fun setFilterBizFeature(list: ArrayList<String>) { filterYuyueData = list }
}
