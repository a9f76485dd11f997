package com.dorronor.common.utils

import android.app.Activity
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.waimai.R

/**
 * Stand-in for the hand-over of an order to Alipay or WeChat pay: those payment services and their SDKs are not
 * rebuilt here, so every payment ends unpaid (onPay(false)) with a hint; nothing is faked as paid.
 */
class WaiMaiPay(private val activity: Activity, private val listener: OnPayListener) {
    fun interface OnPayListener {
        fun onPay(isSuccess: Boolean)
    }

    @Suppress("UNUSED_PARAMETER")
    fun pay(code: String, data: Data_WaiMai_PayOrder) {
        ToastUtil.show(activity.getString(R.string.支付未完成))
        listener.onPay(false)
    }
}
