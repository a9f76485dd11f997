package com.dorronor.waimai.litepal

import io.reactivex.Observable
import org.litepal.crud.DataSupport

/** The local cart: its lines and their item count (the takeaway shop issue fills the lines in). */
class ShopCarOperator private constructor() {
    companion object {
        private val instance = ShopCarOperator()

        @JvmStatic
        fun getInstance() = instance
    }

    val commodities: List<Commodity>
        get() = DataSupport.findAll(Commodity::class.java)

    val shopcarCommodityCount: Observable<Int>
        get() = Observable.fromCallable { commodities.sumOf { it.count } }
}
