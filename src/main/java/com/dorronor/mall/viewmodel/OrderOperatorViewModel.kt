/*
 * Both requests go through the shared call helper. It posts each answer's data to its LiveData on
 * the main thread and each failure hint to tip. The bargain answer also gets a QR bitmap before it
 * is posted.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.waimai.utils.GsonConvertForRx
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.json.JSONObject

/** The share cards of a user's bargain (by log id) and group-buy order (by order id). */
class OrderOperatorViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String>()
    val cutShareInfo = MutableLiveData<CutShareInfo>()
    val pintuanInfo = MutableLiveData<PintuanDetailInfoBean>()

    /**
     * A null logId leaves log_id out of the request, since JSONObject.put removes the key for a
     * null value.
     */
    fun getCutShareInfo(context: Context, logId: String?) =
        call(context, "mall/order/cut", JSONObject().put("log_id", logId),
            object : GsonConvertForRx<BaseResponse<CutShareInfo>>() {}, { tip.value = it }) {
            // The QR code encodes the share url at 400 by 400 pixels; with no share_info or url,
            // qrBitmap stays null.
            it.qrBitmap = it.share_info?.url?.let { url -> CodeUtils.createImage(url, 400, 400, null) }
            cutShareInfo.value = it
        }

    fun getPintuanInfo(context: Context, orderId: String?) =
        call(context, "mall/order/pintuan", JSONObject().put("order_id", orderId),
            object : GsonConvertForRx<BaseResponse<PintuanDetailInfoBean>>() {}, { tip.value = it }) { pintuanInfo.value = it }
}
