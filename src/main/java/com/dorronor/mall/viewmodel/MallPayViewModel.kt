/*
 * Two backend calls go through the shared call helper and post their results to LiveData: member
 * info fills userInfo, and an order payment fills payOrderInfo. Each failure hint goes to tip, and
 * a failed payment also sets payFailure to true.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.waimai.utils.GsonConvertForRx
import org.json.JSONObject

/** The user's balance (client/member/info) and the payment of an order (client/payment/order). */
class MallPayViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String>()
    val userInfo = MutableLiveData<UserInfo?>()
    val payOrderInfo = MutableLiveData<Data_WaiMai_PayOrder?>()
    val payFailure = MutableLiveData<Boolean?>()

    /**
     * Only money is read from the member info answer.
     */
    class UserInfo(val money: String)

    fun requestUserInfo(context: Context) = call(context, "client/member/info", JSONObject(),
        object : GsonConvertForRx<BaseResponse<UserInfo>>() {}, { tip.value = it }) { userInfo.value = it }

    /** useMoney 1: the balance pays part and code the rest. */
    fun requestPay(context: Context, orderId: String, code: String, useMoney: Int = 0) =
        call(context, "client/payment/order", JSONObject().put("order_id", orderId).put("code", code).put("use_money", useMoney),
            object : GsonConvertForRx<BaseResponse<Data_WaiMai_PayOrder>>() {}, {
                tip.value = it
                // payFailure is set only here, so a successful payment leaves it at its earlier
                // value.
                payFailure.value = true
            }) { payOrderInfo.value = it }
}
