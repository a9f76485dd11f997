/*
 * Backs a customer-service help screen with three HTTP requests and a local message list. Each
 * request maps the raw body through GsonConvertForRx into a BaseResponse, runs on the io
 * scheduler, delivers on the main thread and is passed to register with this view model. Only
 * responses with error 0 update LiveData, and a failure that carries text shows a toast. Choosing
 * a problem adds the user's title to messageList at once and appends the server's detail when it
 * arrives, while picking an answer item adds the reply locally without a request.
 */
package com.dorronor.common.viewmodel

import android.app.Application
import android.content.Context
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dorronor.common.adapter.Message
import com.dorronor.common.adapter.ProblemCateDetailMsg
import com.dorronor.common.adapter.ServerTextMsg
import com.dorronor.common.adapter.UserMsg
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.CateInfo
import com.dorronor.common.model.CateListBean
import com.dorronor.common.model.Item
import com.dorronor.common.model.ProblemCateDetailModel
import com.dorronor.common.model.ProblemCateModel
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.register
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class CustomerServiceViewModel(application: Application) : BaseViewModel(application) {

    private val mutableProblemCateList = MutableLiveData<List<ProblemCateModel>>()
    private val mutableMessageList = MutableLiveData<List<Message>>()
    private val mutableCateList = MutableLiveData<List<CateInfo>>()
    val messageList: LiveData<List<Message>>
        get() = mutableMessageList
    val problemCateList: LiveData<List<ProblemCateModel>>
        get() = mutableProblemCateList
    val cateList: LiveData<List<CateInfo>>
        get() = mutableCateList

    /**
     * Set from the group response together with cateList.
     */
    val unReadCount = MutableLiveData<Int>(0)

    fun requestCateList() {
        HttpUtils.postWithObserver("client/customer/customer/group", "")
            .map(object :
                GsonConvertForRx<BaseResponse<CateListBean>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<CateListBean>>() {
                // LiveData.value is only legal on the main thread, which observeOn guarantees
                // before these callbacks run.
                override fun onSuccess(t: BaseResponse<CateListBean>?) {
                    if (t != null && t.error == 0) {
                        t.data?.apply {
                            items?.let { mutableCateList.value = it }
                            // Runs inside apply on data, so un_read_count is the response data's
                            // field.
                            unReadCount.value = un_read_count.toIntValue()
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    error?.let {
                        Toast.makeText(getApplication(), it, Toast.LENGTH_SHORT).show()
                    }
                }
            }).register(this)
    }

    /**
     * Same flow as the overload without arguments, but it fetches problem categories and composes
     * a DialogTransformer built from the given context.
     */
    fun requestCateList(context: Context) {
        HttpUtils.postWithObserver("client/customer/problem/items", "")
            .map(object :
                GsonConvertForRx<BaseResponse<BaseItems<ProblemCateModel>>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems<ProblemCateModel>>>() {
                override fun onSuccess(t: BaseResponse<BaseItems<ProblemCateModel>>?) {
                    if (t != null && t.error == 0) {
                        t.data?.items?.let { mutableProblemCateList.value = it }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    error?.let {
                        Toast.makeText(getApplication(), it, Toast.LENGTH_SHORT).show()
                    }
                }
            }).register(this)
    }

    fun requestProblemDetail(cateModel: ProblemCateModel) {
        // A category without an id sends nothing and adds no message.
        if (cateModel.cate_id.isNullOrEmpty()) {
            return
        }
        // The user's choice is shown before the request, so it stays in the list even if the
        // request fails.
        addMessage(UserMsg(cateModel.title ?: ""))
        HttpUtils.postWithObserver(
            "client/customer/problem/detail",
            JSONObject().put("cate_id", cateModel.cate_id).toString()
        )
            .map(object :
                GsonConvertForRx<BaseResponse<ProblemCateDetailModel>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<ProblemCateDetailModel>>() {
                override fun onSuccess(t: BaseResponse<ProblemCateDetailModel>?) {
                    if (t != null && t.error == 0) {
                        t.data?.let {
                            addMessage(ProblemCateDetailMsg(it))
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    error?.let {
                        Toast.makeText(getApplication(), it, Toast.LENGTH_SHORT).show()
                    }
                }
            }).register(this)
    }

    /**
     * The answer comes from the item already held, so no request is made.
     */
    fun requestProblemAnswer(item: Item) {
        addMessage(ServerTextMsg(item.content ?: ""))
    }

    /**
     * Copies the current list (empty when unset) and sets a new instance, leaving the previous
     * list untouched; it must be called on the main thread.
     */
    private fun addMessage(msg: Message) {
        val list = (mutableMessageList.value ?: listOf()).toMutableList()
        list.add(msg)
        mutableMessageList.value = list
    }
}
