package com.dorronor.common.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.register
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The login flow's state shared by the login screen's fragments: the phone a code was sent to, the WeChat profile, the login result. */
class ValidateCodeViewModel(application: Application) : BaseViewModel(application) {
    val sendSmsSuccessFlag = MutableLiveData<Boolean>()
    val internationalCode = MutableLiveData("86")
    val loginSuccess = MutableLiveData<Boolean>()
    var isInputCodeWindow = false
    var phone = ""
    private var authInfo: WeChatLoginBean? = null
    val weChatAuthInfo get() = authInfo

    fun setWeChatAuthInfo(bean: WeChatLoginBean) {
        authInfo = bean
    }

    fun markLoginSuccess() {
        loginSuccess.value = true
    }

    /** Asks the server to send a code to the phone. */
    fun getValidateCode(phone: String) {
        this.phone = phone
        HttpUtils.postWithObserver("magic/sendsms", JSONObject().put("mobile", phone).toString())
            .map(object : GsonConvertForRx<BaseResponse<Any?>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any?>>() {
                override fun onSuccess(t: BaseResponse<Any?>?) {
                    sendSmsSuccessFlag.value = true
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    ToastUtil.show(error)
                }
            }).register(this)
    }
}
