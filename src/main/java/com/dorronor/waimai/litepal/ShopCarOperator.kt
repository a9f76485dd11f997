package com.dorronor.waimai.litepal

import io.reactivex.Observable
import org.litepal.crud.DataSupport

/** The local cart: its lines (SaveCommodityUtils keeps them) and their item count. */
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
