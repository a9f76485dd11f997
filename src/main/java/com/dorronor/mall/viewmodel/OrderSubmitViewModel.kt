/*
 * The order parameters are built in one place for both steps: the preview request sends them as
 * they are, and the create request adds group, share and note. Results and hints reach the screen
 * through LiveData. The call helper at the end of the file is the pipeline the other view models
 * here also use: it posts on an IO thread, converts the answer, switches to the main thread, shows
 * a progress dialog, and registers the subscription with the view model.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.register
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.mall.model.OrderPreinfoBean
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The order preview (mall/order/preinfo) and the order it creates (mall/order/create). */
class OrderSubmitViewModel(application: Application) : BaseViewModel(application) {
    val state = MutableLiveData<Int>()
    val tip = MutableLiveData<String>()
    val preinfoOrder = MutableLiveData<OrderPreinfoBean?>()
    val orderCreateResult = MutableLiveData<CreateResult?>()
    val preInfoError = MutableLiveData<String?>()

    class CreateResult(val order_id: String, val amount: String?, val member_money: String?, val link: String?)

    /**
     * JSONObject.put drops null values, so optional ids such as couponId or hongbaoId are simply
     * left out of the request.
     */
    private fun order(productId: String, stockId: String?, number: Int, addrId: String?, peiType: Int, solebuy: String?,
                      couponId: String?, hongbaoId: String?) = JSONObject().put("product_id", productId).put("stock_id", stockId)
        .put("number", number).put("addr_id", addrId).put("pei_type", peiType).put("solebuy", solebuy)
        .put("coupon_id", couponId).put("hongbao_id", hongbaoId)

    fun requestOrderPreinfo(context: Context, productId: String, stockId: String?, number: Int, addrId: String?, peiType: Int,
                            solebuy: String?, couponId: String?, hongbaoId: String?) =
        call(context, "mall/order/preinfo", order(productId, stockId, number, addrId, peiType, solebuy, couponId, hongbaoId),
            object : GsonConvertForRx<BaseResponse<OrderPreinfoBean>>() {}, {
                tip.value = it
                preInfoError.value = it
                // The error view appears only when no preview has loaded yet. A failed refresh
                // keeps the earlier preview on screen, and only the hints change.
                if (preinfoOrder.value == null) state.value = ViewState.STATE_ERROR
            }) {
            state.value = ViewState.STATE_CONTENT
            preinfoOrder.value = it
        }

    fun createOrder(context: Context, productId: String, stockId: String?, number: Int, addrId: String?, peiType: Int,
                    solebuy: String?, couponId: String?, hongbaoId: String?, groupId: String?, shareId: String?, note: String) =
        call(context, "mall/order/create", order(productId, stockId, number, addrId, peiType, solebuy, couponId, hongbaoId)
            .put("group_id", groupId).put("share_id", shareId).put("note", note),
            object : GsonConvertForRx<BaseResponse<CreateResult>>() {}, { tip.value = it }) { orderCreateResult.value = it }
}

/** Posts api with data (under a progress dialog) and hands the answer's data, or the hint to show, to this view model. */
internal fun <T> BaseViewModel.call(context: Context, api: String, data: JSONObject, convert: GsonConvertForRx<BaseResponse<T>>,
                                    fail: (String?) -> Unit, onData: (T) -> Unit) {
    // The request and its Gson conversion run on Schedulers.io(), while the subscriber, and so
    // every LiveData write in fail and onData, runs on the main thread.
    HttpUtils.postWithObserver(api, data.toString())
        .map(convert)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(DialogTransformer(context, true))
        .subscribeWith(object : AbsApiSubscriber<BaseResponse<T>>() {
            override fun onSuccess(t: BaseResponse<T>) {
                // An answer whose data is null calls neither onData nor fail, so no LiveData
                // changes.
                t.data?.let(onData)
            }

            // error is the server's message or the generic network hint chosen by
            // AbsApiSubscriber.
            override fun onFailure(t: Throwable?, error: String?) = fail(error)
        }).register(this)
}
