package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.register
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx
import com.uuzuche.lib_zxing.activity.CodeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The share cards of a user's bargain (by log id) and group-buy order (by order id). */
class OrderOperatorViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String>()
    val cutShareInfo = MutableLiveData<CutShareInfo>()
    val pintuanInfo = MutableLiveData<PintuanDetailInfoBean>()

    fun getCutShareInfo(context: Context, logId: String?) =
        request(context, "mall/order/cut", JSONObject().put("log_id", logId),
            object : GsonConvertForRx<BaseResponse<CutShareInfo>>() {}) {
            it.qrBitmap = it.share_info?.url?.let { url -> CodeUtils.createImage(url, 400, 400, null) }
            cutShareInfo.value = it
        }

    fun getPintuanInfo(context: Context, orderId: String?) =
        request(context, "mall/order/pintuan", JSONObject().put("order_id", orderId),
            object : GsonConvertForRx<BaseResponse<PintuanDetailInfoBean>>() {}) { pintuanInfo.value = it }

    private fun <T> request(context: Context, api: String, data: JSONObject,
                            convert: GsonConvertForRx<BaseResponse<T>>, onData: (T) -> Unit) {
        HttpUtils.postWithObserver(api, data.toString())
            .map(convert)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<T>>() {
                override fun onSuccess(t: BaseResponse<T>) {
                    t.data?.let(onData)
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    tip.value = error
                }
            }).register(this)
    }
}
