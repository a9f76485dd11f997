/*
 * Posts the page's payment JSON to client/payment/order, then chooses how to finish from the
 * answer's payCode. A balance payment ("money") is complete once answered, so its link goes
 * straight to paymentResultUrl. Any other code goes to WaiMaiPay on the activity, and the link is
 * posted only when WaiMaiPay reports success. A failure puts the hint in tip.
 */
package com.dorronor.mall.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.register
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pays the order a page names with the code it names (Alipay and WeChat pay through WaiMaiPay); once it is paid, the
 * page to show next comes back as paymentResultUrl.
 */
class WebPayViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String>()
    val paymentResultUrl = MutableLiveData<String?>()

    class PayResult(val link: String?) : Data_WaiMai_PayOrder()

    fun requestPay(json: WebPaymentJson, context: Context) {
        // The whole WebPaymentJson is serialized by Gson as the request body, so its field names
        // are the parameter names the API receives.
        HttpUtils.postWithObserver("client/payment/order", Gson().toJson(json))
            .map(object : GsonConvertForRx<BaseResponse<PayResult>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<PayResult>>() {
                override fun onSuccess(t: BaseResponse<PayResult>) {
                    t.data?.let {
                        // context must be an Activity for the WaiMaiPay path; any other Context
                        // makes the cast throw.
                        if ("money" == it.payCode) paymentResultUrl.value = it.link
                        else WaiMaiPay(context as Activity) { isSuccess -> if (isSuccess) paymentResultUrl.value = it.link }.pay(it.payCode, it)
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    tip.value = error
                }
            }).register(this)
    }
}
