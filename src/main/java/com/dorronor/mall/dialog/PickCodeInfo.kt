package com.dorronor.mall.dialog

/** A pickup order's code: pickEndTime in epoch ms; used once the order is picked up. */
data class PickCodeInfo(val shopTitle: String?, val number: Int, val stockName: String?, val pickEndTime: Long,
                        val pickCode: String?, val used: Boolean)
