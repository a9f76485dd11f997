package com.dorronor.common.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.register
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R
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

    /**
     * For a screen where the code is typed: takes each sent flag, so that the code-login screen does not open the code
     * entry, and says the code was sent.
     */
    fun takeCodeSent(owner: LifecycleOwner) = sendSmsSuccessFlag.observe(owner) {
        if (it) {
            sendSmsSuccessFlag.value = false
            ToastUtil.show(R.string.验证码已发送)
        }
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
