/*
 * Sends a ping JSON frame over the given WebSocket every ten seconds by posting one delayed
 * message to itself, and each handled message schedules the next one, so the loop runs until its
 * messages are removed.
 */
package com.dorronor.common.viewmodel

import android.os.Handler
import android.os.Message
import com.dorronor.common.utils.Api
import okhttp3.WebSocket
import org.json.JSONObject

class PingMsgHandler constructor(private val ws: WebSocket) : Handler() {

    companion object {
        private const val PING_MSG = 18
    }

    private val pinMessage: String =
        JSONObject().put("controller", "Ping").put("token", Api.TOKEN).put("action", "Index")
            .toString()

    fun startLoop() {
        // Clearing pending messages first makes a repeated call restart the loop instead of
        // running two loops side by side.
        removeCallbacksAndMessages(null)
        sendMessageDelayed(
            obtainMessage(PING_MSG), 10000
        )
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            PING_MSG -> {
                ws.send(pinMessage)
                sendMessageDelayed(obtainMessage(PING_MSG), 10000)
            }
        }
    }

}
