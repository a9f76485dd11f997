/*
 * Sends the login, WeChat-binding, password and phone-change requests to the backend and reports
 * each outcome through a MutableLiveData flag. Each request method builds a JSON body from its
 * arguments and posts it with HttpUtils. The reply is converted into BaseResponse<Data?> by
 * GsonConvertForRx, the work runs on the io scheduler, and the result is delivered on the main
 * thread to an AbsApiSubscriber, whose disposable is then registered with this ViewModel. The
 * login-type handlers share one success path: set Api.TOKEN, store the user and token in Hawk, set
 * loginSuccessFlag and post a "loginSuccess" MessageEvent. Failures only print a stack trace and
 * show a toast.
 */
package com.dorronor.common.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.register
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.utils.GsonConvertForRx
import com.orhanobut.hawk.Hawk
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 登录页面VIewModel
 */
class LoginViewModel(application: Application) : BaseViewModel(application) {

    // 登录成功标识
    val loginSuccessFlag = MutableLiveData<Boolean>()
    // 需要绑定微信标识
    val needWeChatBindFlag = MutableLiveData<Boolean>()
    // 修改密码成功标识
    val modifyPasswordSuccessFlag = MutableLiveData<Boolean>()
    // 找回密码成功标识
    val forgetPasswordFlag = MutableLiveData<Boolean>()
    // 换绑手机成功标识
    val changeBindPhoneFlag = MutableLiveData<Boolean>()

    /**
     * 短信验证登录
     *
     * @param phoneNum    手机号码
     * @param validateCode 短信验证码
     */
    fun loginByValidateCode(phoneNum: String, validateCode: String, context: Context? = null) {
        // The SMS login posts to the same endpoint as loginByAccount, but it sends sms_code where
        // that method sends passwd, and it sends no register_id.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phoneNum)
        jsonObject.put("sms_code", validateCode)
        val body = jsonObject.toString()
        // subscribeOn(io) keeps the HTTP call and the Gson conversion off the main thread.
        // observeOn(mainThread) makes sure the callbacks run where LiveData.value can be assigned
        // and toasts can be shown.
        val disposable = HttpUtils.postWithObserver("client/passport/login", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // Nothing is stored or signalled unless the response, its data and a non-empty
                // token are all present. For example, data that arrives with token "" sets no flag
                // and shows no toast, so the screen gets no result at all.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 登录成功，保存用户数据
                    if (response != null && response.data != null) {
                        val user = response.data!!
                        if (!TextUtils.isEmpty(user.token)) {
                            // The token and user are saved before the flag is set. setValue on the
                            // main thread notifies active observers synchronously, so any observer
                            // that reacts to the flag already sees Api.TOKEN and Hawk updated.
                            Api.TOKEN = user.token
                            // The whole Data object is stored under "user". The token is also
                            // stored on its own under "user_token", so it can be read without
                            // loading the user.
                            Hawk.put("user", user)
                            Hawk.put("user_token", user.token)
                            // Assigning value is only allowed on the main thread, which the
                            // observeOn step above ensures.
                            loginSuccessFlag.value = true
                            // 发送登录成功通知
                            EventBus.getDefault().post(MessageEvent("loginSuccess"))
                        }
                    }
                }

                // An IllegalStateException shows its own message. Any other failure shows
                // errorHint when that is non-null. When errorHint is null, the user sees nothing
                // and only the stack trace is printed.
                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // This test is on IllegalStateException. loginAuth, loginByWeChat,
                    // modifyPassword and forgetPassword test GsonConvertForRx.ServerErrorException
                    // at this point instead.
                    if (throwable is IllegalStateException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        // Hands the subscription returned by subscribeWith to the register extension, together
        // with this ViewModel.
        disposable.register(this)
    }

    /**
     * 微信授权
     *
     * @param activity 上下文
     */
    fun doWeChatAuth(
        activity: Activity,
        listener: UMAuthListener
    ) {
        // If WeChat is already authorized, the old authorization is deleted first, and platform
        // info is only requested once the deletion completes. In both branches the caller's
        // listener receives the result of getPlatformInfo, not of the deletion.
        if (UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN)) {
            // 是已经授权过微信登录，先删除授权
            UMShareAPI.get(activity).deleteOauth(
                activity, SHARE_MEDIA.WEIXIN,
                object : UMAuthListener {
                    // Nothing is done when deletion starts.
                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                    // Platform info is requested only after the deletion has finished, so that
                    // call starts from an unauthorized state.
                    override fun onComplete(
                        platform: SHARE_MEDIA?,
                        action: Int,
                        data: Map<String, String>?
                    ) {
                        // 删除授权后重新开始授权登录
                        UMShareAPI.get(activity).getPlatformInfo(
                            activity, SHARE_MEDIA.WEIXIN,
                            listener
                        )
                    }

                    // If deleting the authorization fails, getPlatformInfo is never called, and
                    // the caller's listener receives no callback.
                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    }

                    // If the deletion is cancelled, the flow also stops here without notifying the
                    // caller's listener.
                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    }
                }
            )
        } else {
            // 未授权过，直接开始授权登录
            UMShareAPI.get(activity).getPlatformInfo(
                activity, SHARE_MEDIA.WEIXIN,
                listener
            )
        }

    }

    /**
     * 授权登录
     *
     * @param loginToken 授权码
     */
    fun loginAuth(loginToken: String, context: Context? = null) {
        // Only the logintoken field is sent, taken unchanged from the argument.
        val jsonObject = JSONObject()
        jsonObject.put("logintoken", loginToken)
        val body = jsonObject.toString()
        // The reply is handled exactly as in loginByValidateCode, including the non-empty token
        // check, but posts to the loginverify endpoint.
        val disposable = HttpUtils.postWithObserver("client/passport/loginverify", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 登录成功，保存用户数据
                    if (response != null && response.data != null) {
                        val user = response.data!!
                        if (!TextUtils.isEmpty(user.token)) {
                            Api.TOKEN = user.token
                            Hawk.put("user", user)
                            Hawk.put("user_token", user.token)
                            loginSuccessFlag.value = true
                            // 发送登录成功通知
                            EventBus.getDefault().post(MessageEvent("loginSuccess"))
                        }
                    }
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // Server errors raised by GsonConvertForRx show their message. Any other
                    // exception falls back to errorHint.
                    if (throwable is GsonConvertForRx.ServerErrorException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 微信登录
     */
    fun loginByWeChat(weChatLoginBean: WeChatLoginBean, context: Context? = null) {
        // Sends the four WeChat profile fields (openid, unionid, nickname and head image URL)
        // taken from weChatLoginBean.
        val jsonObject = JSONObject()
        jsonObject.put("wx_openid", weChatLoginBean.openid)
        jsonObject.put("wx_unionid", weChatLoginBean.unionid)
        jsonObject.put("wx_nickname", weChatLoginBean.name)
        jsonObject.put("wx_headimgurl", weChatLoginBean.imageUrl)
        val body = jsonObject.toString()
        val disposable = HttpUtils.postWithObserver("client/passport/wxlogin", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // The wxtype field picks the outcome. "wxlogin" logs the user in. "wxbind" sets
                // needWeChatBindFlag so the screen can collect a phone number and code for
                // bindWeChat. Any other value, including null, leaves every flag untouched.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 登录成功保存用户数据，未绑定则开始绑定
                    if (response != null && response.data != null) {
                        val user = response.data!!
                        // This branch checks only wxtype, so the token is stored even if it is
                        // empty, unlike the SMS and loginverify paths.
                        if ("wxlogin" == user.wxtype) {
                            Api.TOKEN = user.token
                            Hawk.put("user", user)
                            Hawk.put("user_token", user.token)
                            loginSuccessFlag.value = true
                            // 发送登录成功通知
                            EventBus.getDefault().post(MessageEvent("loginSuccess"))
                        } else if ("wxbind" == user.wxtype) {
                            // 微信未绑定过，开始绑定
                            needWeChatBindFlag.value = true
                        }
                    }
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    if (throwable is GsonConvertForRx.ServerErrorException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 微信绑定手机
     *
     * @param weChatLoginBean 微信用户
     * @param phoneNum        手机号
     * @param validateCode    短信验证码
     */
    fun bindWeChat(
        weChatLoginBean: WeChatLoginBean, phoneNum: String,
        validateCode: String, context: Context? = null
    ) {
        // The binding request combines the phone number, the SMS code and Api.REGISTRATION_ID with
        // the same four WeChat fields that loginByWeChat sends.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phoneNum)
        jsonObject.put("sms_code", validateCode)
        jsonObject.put("register_id", Api.REGISTRATION_ID)
        jsonObject.put("wx_openid", weChatLoginBean.openid)
        jsonObject.put("wx_unionid", weChatLoginBean.unionid)
        jsonObject.put("wx_nickname", weChatLoginBean.name)
        jsonObject.put("wx_headimgurl", weChatLoginBean.imageUrl)
        val body = jsonObject.toString()
        val disposable = HttpUtils.postWithObserver("client/passport/wxbind", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // Any non-null data is treated as a completed login and binding. No wxtype or
                // token check is made before the token is stored.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 登录、绑定成功，保存用户数据
                    if (response != null && response.data != null) {
                        val user = response.data!!
                        Api.TOKEN = user.token
                        Hawk.put("user", user)
                        Hawk.put("user_token", user.token)
                        loginSuccessFlag.value = true
                        // 发送登录成功通知
                        EventBus.getDefault().post(MessageEvent("loginSuccess"))
                    }
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // An IllegalStateException shows its message. Otherwise errorHint is shown
                    // when present.
                    if (throwable is IllegalStateException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 账号登录
     *
     * @param phoneNum     手机号
     * @param password 密码
     */
    fun loginByAccount(phoneNum: String, password: String, context: Context? = null) {
        // The password login posts to the same endpoint as the SMS login, with passwd instead of
        // sms_code and with Api.REGISTRATION_ID added.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phoneNum)
        jsonObject.put("passwd", password)
        jsonObject.put("register_id", Api.REGISTRATION_ID)
        val body = jsonObject.toString()
        val disposable = HttpUtils.postWithObserver("client/passport/login", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // As in bindWeChat, non-null data is enough to store the token and signal success.
                // There is no empty-token check.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 登录成功，保存用户数据
                    if (response != null && response.data != null) {
                        val user = response.data!!
                        Api.TOKEN = user.token
                        Hawk.put("user", user)
                        Hawk.put("user_token", user.token)
                        loginSuccessFlag.value = true
                        // 发送登录成功通知
                        EventBus.getDefault().post(MessageEvent("loginSuccess"))
                    }
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // An IllegalStateException shows its message. Otherwise errorHint is shown
                    // when present.
                    if (throwable is IllegalStateException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 修改密码
     *
     * @param validateCode 验证码
     * @param newPassword  新密码
     */
    fun modifyPassword(
        validateCode: String, newPassword: String,
        context: Context? = null
    ) {
        // Only the code and the new password are sent. No mobile number is included in this body.
        val jsonObject = JSONObject()
        jsonObject.put("sms_code", validateCode)
        jsonObject.put("new_passwd", newPassword)
        val body = jsonObject.toString()
        // This request goes to a member endpoint rather than a passport endpoint, unlike the login
        // and forgot-password calls.
        val disposable = HttpUtils.postWithObserver("client/member/passwd", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // The flag is set for any successful delivery, even when the response or its data
                // is null. No user data is touched and no toast is shown here.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 修改成功
                    modifyPasswordSuccessFlag.setValue(true)
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // Server errors from GsonConvertForRx show their message. Otherwise errorHint
                    // is shown when present.
                    if (throwable is GsonConvertForRx.ServerErrorException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 找回密码
     *
     * @param phoneNum 手机号码
     * @param validateCode 验证码
     * @param newPassword 新密码
     */
    fun forgetPassword(
        phoneNum: String, validateCode: String, newPassword: String,
        context: Context? = null
    ) {
        // Unlike modifyPassword, this body includes the mobile number along with the code and the
        // new password.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phoneNum)
        jsonObject.put("sms_code", validateCode)
        jsonObject.put("new_passwd", newPassword)
        val body = jsonObject.toString()
        val disposable = HttpUtils.postWithObserver("client/passport/forgot", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // The flag is set before the success toast. Like modifyPassword, this does not
                // read the response or change the stored user or token.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 修改成功
                    forgetPasswordFlag.value = true
                    // Unlike modifyPassword, success here also shows a toast.
                    Toast.makeText(getApplication(), R.string.change_success, Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // Server errors from GsonConvertForRx show their message. Otherwise errorHint
                    // is shown when present.
                    if (throwable is GsonConvertForRx.ServerErrorException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        disposable.register(this)
    }

    /**
     * 换绑手机
     *
     * @param phoneNum 手机号码
     * @param code 验证码
     */
    fun changeBindPhone(phoneNum: String, code: String, context: Context? = null) {
        // The new number is sent under new_mobile, together with the SMS code.
        val jsonObject = JSONObject()
        jsonObject.put("new_mobile", phoneNum)
        jsonObject.put("sms_code", code)
        val body = jsonObject.toString()
        val disposable = HttpUtils.postWithObserver("client/member/updatemobile", body)
            .map(object : GsonConvertForRx<BaseResponse<Data?>?>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data?>?>() {
                // On success the cached user in Hawk gets the new mobile and is written back. For
                // example, a stored user with mobile A becomes mobile B after changeBindPhone(B,
                // code). If no user is stored, that update is skipped, but the flag and the toast
                // still happen.
                override fun onSuccess(response: BaseResponse<Data?>?) {
                    // 换绑成功
                    Hawk.get<Data>("user")?.let { it.mobile = phoneNum; Hawk.put("user", it) }
                    // The flag is set after the Hawk write, so an observer that reads "user"
                    // synchronously on this notification sees the new number.
                    changeBindPhoneFlag.value = true
                    Toast.makeText(getApplication(), R.string.change_success, Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onFailure(throwable: Throwable?, errorHint: String?) {
                    throwable?.printStackTrace()
                    // An IllegalStateException shows its message. Otherwise errorHint is shown
                    // when present.
                    if (throwable is IllegalStateException) {
                        Toast.makeText(
                            getApplication(), throwable.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (errorHint != null) {
                        Toast.makeText(getApplication(), errorHint, Toast.LENGTH_SHORT).show()
                    }

                }
            })
        // As in the other request methods, the disposable is passed to register with this
        // ViewModel.
        disposable.register(this)
    }
}
