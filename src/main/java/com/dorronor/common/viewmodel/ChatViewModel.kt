/*
 * Runs a customer-service chat over one WebSocket. Every outgoing action is a JSON envelope with
 * controller, action, token and param, sent through the lazily opened socket: channel setup,
 * history paging, and text, photo, order and voice messages. Results come back through
 * initResponse, loadHistoryMessage and loadNewMessage, which merge items into lastMsgList and post
 * the merged list to msgList. Call init first so cateId is set and the socket opens, then
 * initSocketChannel; initResponse stores the agent id that later sends address and asks for the
 * first history page. Photos and voice clips are uploaded over HTTP first, and only the path
 * returned by the server travels over the socket.
 */
package com.dorronor.common.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.dorronor.common.model.ChatMessageEntity
import com.dorronor.common.model.HistoryMsgResponse
import com.dorronor.common.model.InitMsgResponse
import com.dorronor.common.model.PhotoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

import org.json.JSONObject

class ChatViewModel(application: Application) : BaseViewModel(application) {

    val loginOutFlag = MutableLiveData<Boolean>(false)
   private val mutableMsgList = MutableLiveData<List<ChatMessageEntity>>()
   /**
    * The list last posted: postValue applies it later on the main thread, so the next batch and
    * the history request build on this one, not on the value.
    */
   @Volatile
   private var lastMsgList: List<ChatMessageEntity>? = null
   private val TAG="ChatViewModel"
    /**
     * Used as touser in every send; it becomes null if the init response lacks any link in
     * data.items.customer_id.
     */
    private var customerServiceId: String? = ""
    /**
     * Category sent by initSocketChannel; init replaces this default.
     */
    private var cateId: String = "4"
    val msgList: LiveData<List<ChatMessageEntity>>
        get() = mutableMsgList

    fun initResponse(msg: InitMsgResponse?) {
        this.customerServiceId = msg?.data?.items?.customer_id
        requestHistoryMsg()
    }

    /**
     * Builds a fresh list from lastMsgList rather than from the LiveData value. Example: with
     * current [a, b] and list [c], appendLast gives [a, b, c] and false gives [c, a, b].
     */
    private fun appendMsg(list: List<ChatMessageEntity>, appendLast: Boolean = true) {

        val currentList = lastMsgList ?: mutableListOf()

        val newList = mutableListOf<ChatMessageEntity>()
        if (appendLast) {
            newList.addAll(currentList)
            newList.addAll(list)
        } else {
            newList.addAll(list)
            newList.addAll(currentList)
        }
        Log.e(TAG, "appendMsg: "+currentList.size+",newSize:"+newList.size )
        lastMsgList = newList
        mutableMsgList.postValue(newList)
    }

    /**
     * Older pages go in front; completion is posted even when the response has no items, so
     * observers learn that the page finished.
     */
    fun loadHistoryMessage(msg: HistoryMsgResponse?) {
        msg?.data?.items?.let {
            appendMsg(it, false)
        }
        onLoadHistoryComplete.postValue(true)
    }

    /**
     * New messages from the socket go to the end of the list.
     */
    fun loadNewMessage(msg: HistoryMsgResponse?) {
        msg?.data?.items?.let {
            appendMsg(it)
        }
    }

    /**
     * The type codes in these senders are "1" text, "2" photo, "3" order and "4" voice; the
     * content is the text, uploaded path or order id.
     */
    fun sendTextMessage(text: String) {
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "sendMessage")
            .put("token", Api.TOKEN)
            .put(
                "param",
                JSONObject().put("content", text).put("type", "1").put("touser", customerServiceId)
            ).toString()
        ws.send(data)
    }

    private fun sendPhotoMessage(path: String) {
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "sendMessage")
            .put("token", Api.TOKEN)
            .put(
                "param",
                JSONObject().put("content", path).put("type", "2").put("touser", customerServiceId)
            ).toString()
        ws.send(data)
    }

    private fun sendVoiceMessage(path: String) {
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "sendMessage")
            .put("token", Api.TOKEN)
            .put(
                "param",
                JSONObject().put("content", path).put("type", "4").put("touser", customerServiceId)
            ).toString()
        ws.send(data)
    }

    /**
     * Uploads under the form field "photo"; a null response sends nothing, and a parse error is
     * printed and dropped.
     */
    fun sendPhoto(file: File) {
        HttpUtils.postFileOrImg2(
            getApplication(),
            "magic/uploadPhoto",
            file,
            "photo",
            "",
            false,
            object : OnRequestSuccessCallback {
                override fun onSuccess(url: String?, response: String?) {
                    if (response == null) {
                        return
                    }
                    try {
                        val bean = Gson().fromJson(response, PhotoBean::class.java)
                        if (bean != null) {
                            // Only a non-empty data.photo becomes a chat message.
                            bean.data?.photo?.takeIf { it.isNotEmpty() }?.let {
                                sendPhotoMessage(it)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onBeforeAnimate() {}
                override fun onErrorAnimate() {}
            }
        )
    }

    fun sendVoice(file: File) {
        HttpUtils.postFileOrImg2(
            getApplication(),
            "magic/upload_voice",
            file,
            "file",
            "",
            false,
            object : OnRequestSuccessCallback {
                override fun onSuccess(url: String?, response: String?) {
                    if (response == null) {
                        return
                    }
                    try {
                        // The voice upload reply is parsed with the same PhotoBean but read from
                        // data.url instead of data.photo.
                        val bean = Gson().fromJson(response, PhotoBean::class.java)
                        if (bean != null) {
                            bean.data?.url?.takeIf { it.isNotEmpty() }?.let {
                                sendVoiceMessage(it)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onBeforeAnimate() {}
                override fun onErrorAnimate() {}
            }
        )
    }

    fun sendOrderMessage(orderId: String) {
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "sendMessage")
            .put("token", Api.TOKEN)
            .put(
                "param",
                JSONObject().put("content", orderId).put("type", "3").put("touser", customerServiceId)
            ).toString()
        ws.send(data)
    }

    fun requestHistoryMsg() {
        // The cursor is the id of the oldest loaded message, which sits at index 0 because history
        // is prepended; with no messages loaded, as on the first request, it is an empty string.
        val messageId = lastMsgList?.takeIf { it.isNotEmpty() }?.get(0)?.message_id ?: ""
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "getMessageHistory")
            .put("token", Api.TOKEN)
            .put("param", JSONObject().put("last_message_id", messageId))
            .toString()
        ws.send(data)
    }

    val onLoadHistoryComplete = MutableLiveData<Boolean>(false)

    /**
     * 初始化 连接渠道
     */
    fun initSocketChannel() {
        val data = JSONObject()
            .put("controller", "ClientMessage")
            .put("action", "initCustomer")
            .put("token", Api.TOKEN)
            .put("param", JSONObject().put("cate_id", cateId)).toString()
        // Evaluating ws here runs the lazy block that assigns handler, so this send must come
        // before startLoop; reversed, the lateinit handler would throw
        // UninitializedPropertyAccessException.
        ws.send(data)
        handler.startLoop()
    }


    /**
     * Opened on first access, with the URL taken from the chat.socket system property or a
     * built-in fallback and the token sent as a header; the ping handler wraps this same socket.
     */
    private val ws: WebSocket by lazy {
        val url = System.getProperty("chat.socket", "wss://www.chatservice.example/websocket")
        val client = OkHttpClient.Builder()
            .build()
        client.newWebSocket(
            Request.Builder()
                .url(url)
                .header("TOKEN",Api.TOKEN)
                .build(),
            SocketListener(this)
        ).also {
            handler = PingMsgHandler(it)
        }
    }
    private lateinit var handler: PingMsgHandler


    fun init(cateId: String) {
        this.cateId = cateId
        // Reading ws in the log string forces the lazy connection, so the socket opens here.
        Log.e(TAG, "init: "+ws )
    }

    override fun onCleared() {
        super.onCleared()
        // Closes the socket with status 1001 when the view model is discarded.
        ws.close(1001, "退出")
    }

}
