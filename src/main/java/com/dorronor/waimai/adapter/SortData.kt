package com.dorronor.waimai.adapter

import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods

/** The category's products in the order of its sort type, from the copy it keeps in the order sent. */
fun sortData(cateNodeInfo: CateNodeInfo?): List<Goods> {
    val goods = cateNodeInfo?.goods ?: return emptyList()
    return when (cateNodeInfo.currentSortType) {
        1 -> goods.sortedByDescending { it.is_discount == "1" }
        2 -> goods.sortedByDescending { toIntValue(it.productsEntity.sales) }
        4 -> goods.sortedBy { toDoubleValue(it.price) }
        5 -> goods.sortedByDescending { toDoubleValue(it.price) }
        else -> goods
    }
}
