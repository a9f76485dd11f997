package com.dorronor.waimai.litepal

import io.reactivex.Observable

/** Thin for now (the takeaway shop issue fills it in with the local cart): the cart's item count. */
class ShopCarOperator private constructor() {
    companion object {
        private val instance = ShopCarOperator()

        @JvmStatic
        fun getInstance() = instance
    }

    val shopcarCommodityCount: Observable<Int>
        get() = Observable.just(0)
}
