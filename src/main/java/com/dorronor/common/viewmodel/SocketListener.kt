/*
 * Receives OkHttp WebSocket events for the chat and passes them on to a ChatViewModel. When the
 * socket opens, the view model is asked to set up the channel. Text frames are parsed as JSON:
 * error values 105 and 101 close the socket, and other error values are routed by
 * data.message_type to Gson-parsed init, history or new-message handlers. Binary frames, closing,
 * closed and failure events are only logged.
 */
package com.dorronor.common.viewmodel

import android.util.Log
import com.google.gson.Gson
import com.dorronor.common.model.HistoryMsgResponse
import com.dorronor.common.model.InitMsgResponse
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

class SocketListener constructor(private val chatViewModel: ChatViewModel) : WebSocketListener() {

    private val TAG = "SocketListener"
    private val gson = Gson()
    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        chatViewModel.initSocketChannel()
    }


    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        val jsonObj = JSONObject(text)
        // All dispatch sits inside this branch, so a frame without an error key makes no call into
        // the view model.
        if (jsonObj.has("error")) {
            val errorCode = jsonObj["error"] as String
            when (errorCode) {
                "105" -> {
                    // The flag is posted only while it is false, so repeated 105 frames do not
                    // notify observers again. postValue is used because OkHttp runs this callback
                    // on its own reader thread.
                    val value = chatViewModel.loginOutFlag.value as Boolean
                    if (value == false) {
                        chatViewModel.loginOutFlag.postValue(true)
                    }
                    webSocket.close(1000, "其他账号登录")
                }
                "101" -> {
                    webSocket.close(1001, "用户未登录")
                }

                else -> {
                    try {

                        // Frames without data or data.message_type are ignored, and message_type
                        // values other than 1, 2 or 3 fall through the when with no effect.
                        if (!jsonObj.has("data")) return
                        val data = jsonObj.getJSONObject("data")
                        if (!data.has("message_type")) return

                        when (data.getString("message_type")) {
                            "1" -> {
                                // Gson parses the whole frame text into the response model, not
                                // only the data object.
                                chatViewModel.initResponse(
                                    gson.fromJson(
                                        text, InitMsgResponse::class.java
                                    )
                                )

                            }
                            "2" -> {
                                chatViewModel.loadHistoryMessage(
                                    gson.fromJson(
                                        text, HistoryMsgResponse::class.java
                                    )
                                )
                            }
                            "3" -> {
                                chatViewModel.loadNewMessage(
                                    gson.fromJson(
                                        text, HistoryMsgResponse::class.java
                                    )
                                )
                            }
                        }

                    } catch (e: Exception) {
                        // Failures from getJSONObject, getString or Gson are printed and
                        // swallowed, so one malformed frame does not throw out of the listener.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        Log.e(TAG, "onMessage: $bytes")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        Log.e(TAG, "onClosing: ")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        Log.e(TAG, "onClosing: ")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        t.printStackTrace()
        Log.e(TAG, "onFailure: ${response?.body()}")
    }


}
