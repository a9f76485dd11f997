package com.dorronor.common.model

/** A socket frame carrying messages (message_type "2" history, "3" new). */
data class HistoryMsgResponse(val data: Data?) {
    data class Data(val items: List<ChatMessageEntity>?)
}
